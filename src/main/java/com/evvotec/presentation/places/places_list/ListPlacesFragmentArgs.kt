/*
 * Carries the one required string argument "places" for the places list screen, moving it into and
 * out of a Bundle or a SavedStateHandle under that same key. Both companion readers reject a
 * missing key and a stored null alike with IllegalArgumentException, so any instance they return
 * holds a non-null string.
 */
package com.evvotec.presentation.places.places_list

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ListPlacesFragmentArgs(
  val places: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("places", this.places)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("places", this.places)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ListPlacesFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.classLoader = ListPlacesFragmentArgs::class.java.classLoader
      val __places : String?
      if (bundle.containsKey("places")) {
        __places = bundle.getString("places")
        // A key stored with a null value still passes containsKey, so null needs its own check.
        if (__places == null) {
          throw IllegalArgumentException("Argument \"places\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"places\" is missing and does not have an android:defaultValue")
      }
      return ListPlacesFragmentArgs(__places)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ListPlacesFragmentArgs {
      val __places : String?
      if (savedStateHandle.contains("places")) {
        __places = savedStateHandle["places"]
        if (__places == null) {
          throw IllegalArgumentException("Argument \"places\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"places\" is missing and does not have an android:defaultValue")
      }
      return ListPlacesFragmentArgs(__places)
    }
  }
}
