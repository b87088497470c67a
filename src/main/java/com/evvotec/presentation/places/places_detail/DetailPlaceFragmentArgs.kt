/*
 * Carries the place detail screen's two navigation arguments, a place identifier and an
 * autoservice flag. It converts them between this typed object and the Bundle or SavedStateHandle
 * forms that navigation passes around. The two writer methods store both values under the keys
 * "place_uid" and "isAutoservice", and the two companion readers look them up under the same keys,
 * so a key renamed in one method must be renamed in all four. The identifier key must be present,
 * though its value may be null. The flag falls back to false when its key is absent.
 */
package com.evvotec.presentation.places.places_detail

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DetailPlaceFragmentArgs(
    val placeUid: String?,
    val isAutoservice: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("place_uid", this.placeUid)
        result.putBoolean("isAutoservice", this.isAutoservice)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("place_uid", this.placeUid)
        result.set("isAutoservice", this.isAutoservice)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DetailPlaceFragmentArgs {
            // Points the bundle at this class's loader before any value is read, so that unpacking
            // its contents uses that loader.
            bundle.classLoader = DetailPlaceFragmentArgs::class.java.classLoader
            // Only the key's presence is checked, so a bundle mapping "place_uid" to null yields a
            // null placeUid rather than an exception.
            val __placeUid : String?
            if (bundle.containsKey("place_uid")) {
                __placeUid = bundle.getString("place_uid")
            } else {
                throw IllegalArgumentException("Required argument \"place_uid\" is missing and does not have an android:defaultValue")
            }
            val __isAutoservice : Boolean
            // An absent flag defaults to false, the same as the constructor default.
            if (bundle.containsKey("isAutoservice")) {
                __isAutoservice = bundle.getBoolean("isAutoservice")
            } else {
                __isAutoservice = false
            }
            return DetailPlaceFragmentArgs(__placeUid, __isAutoservice)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DetailPlaceFragmentArgs {
            val __placeUid : String?
            if (savedStateHandle.contains("place_uid")) {
                __placeUid = savedStateHandle.get<String?>("place_uid")
            } else {
                throw IllegalArgumentException("Required argument \"place_uid\" is missing and does not have an android:defaultValue")
            }
            val __isAutoservice : Boolean?
            if (savedStateHandle.contains("isAutoservice")) {
                __isAutoservice = savedStateHandle.get<Boolean?>("isAutoservice")
                // A handle can hold an explicit null for a present key, and that case is rejected
                // here rather than silently becoming false.
                if (__isAutoservice == null) {
                    throw IllegalArgumentException("Argument \"isAutoservice\" of type boolean does not support null values")
                }
            } else {
                __isAutoservice = false
            }
            return DetailPlaceFragmentArgs(__placeUid, __isAutoservice)
        }
    }
}
