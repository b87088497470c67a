/*
 * Holds the one required navigation argument, uid, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "uid". The two factories throw IllegalArgumentException when the
 * key is missing or maps to null, so every instance they build has a non-null uid.
 */
package com.evvotec

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MobileNavigationArgs(
    val uid: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("uid", this.uid)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("uid", this.uid)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MobileNavigationArgs {
            // The bundle gets this class's loader before any read, so its values are unparcelled
            // with that loader.
            bundle.setClassLoader(MobileNavigationArgs::class.java.classLoader)
            val uid: String?
            if (bundle.containsKey("uid")) {
                uid = bundle.getString("uid")
                // A key that is present but holds null is rejected separately from a missing key,
                // and both cases throw before any construction.
                if (uid == null) {
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }

            return MobileNavigationArgs(uid)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MobileNavigationArgs {
            val uid: String?
            if (savedStateHandle.contains("uid")) {
                // This applies the same two checks as fromBundle, with the value read from the
                // handle under "uid".
                uid = savedStateHandle["uid"]
                if (uid == null) {
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }

            return MobileNavigationArgs(uid)
        }
    }
}
