/*
 * Carries the three navigation arguments of the notification detail screen and converts them to
 * and from a Bundle or a SavedStateHandle under the keys uid, title and type. uid and title are
 * required, and type falls back to SIMPLE when its key is absent. The from methods read back the
 * keys the to methods write, so both sides must keep the same key names.
 */
package com.evvotec.presentation.notifications.detail

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * type defaults to SIMPLE both here and in the two from methods, so an instance built without a
 * type agrees with one rebuilt from input that lacks the key.
 */
data class DetailNotificationFragmentArgs(val uid: String, val title: String,
    val type: String = "SIMPLE") : NavArgs {
    /**
     * Writes every field, including a defaulted type, so fromBundle always finds all three keys in
     * a bundle made here.
     */
    fun toBundle(): Bundle {
        var result = Bundle()
        result.putString("uid", this.uid)
        result.putString("title", this.title)
        result.putString("type", this.type)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        var result = SavedStateHandle()
        result.set("uid", this.uid)
    
        result.set("title", this.title)
    
        result.set("type", this.type)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DetailNotificationFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.setClassLoader(DetailNotificationFragmentArgs::class.java.getClassLoader())
            var uid : String
            // A missing required key and a key holding null both throw IllegalArgumentException,
            // with different messages. A stored value that is not a String reads back as null and
            // takes the null path.
            if (bundle.containsKey("uid")) {
                uid = bundle.getString("uid") ?:
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }
            var title : String
            if (bundle.containsKey("title")) {
                title = bundle.getString("title") ?:
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            var type : String
            // Unlike uid and title, an absent type is allowed. For example, a bundle holding only
            // uid and title yields type SIMPLE, but a type key holding null still throws.
            if (bundle.containsKey("type")) {
                type = bundle.getString("type") ?:
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
            } else {
                type = "SIMPLE"
            }
            return DetailNotificationFragmentArgs(uid, title, type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DetailNotificationFragmentArgs {
            var uid : String
            // Applies the same rules as fromBundle to a SavedStateHandle: uid and title must be
            // present and non-null.
            if (savedStateHandle.contains("uid")) {
                uid = savedStateHandle["uid"] ?:
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }
            var title : String
            if (savedStateHandle.contains("title")) {
                title = savedStateHandle["title"] ?:
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            var type : String
            if (savedStateHandle.contains("type")) {
                type = savedStateHandle["type"] ?:
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value")
            } else {
                type = "SIMPLE"
            }
            return DetailNotificationFragmentArgs(uid, title, type)
        }
    }
}
