/*
 * Carries one required "section" string for a navigation destination and moves it to and from a
 * Bundle or a SavedStateHandle under the same "section" key. The two companion factories refuse
 * both a missing key and a null value with IllegalArgumentException, so every instance they return
 * holds a non-null section. Output of toBundle or toSavedStateHandle reads back through the
 * matching factory.
 */
package com.evvotec.presentation.program_promotions

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FiltersFragmentArgs(
  public val section: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("section", this.section)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("section", this.section)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): FiltersFragmentArgs {
      // The bundle's class loader is set before any value is read from it.
      bundle.setClassLoader(FiltersFragmentArgs::class.java.classLoader)
      val __section : String?
      if (bundle.containsKey("section")) {
        // getString gives null when the key exists but maps to null or to a non-String value; the
        // next check rejects both.
        __section = bundle.getString("section")
        if (__section == null) {
          throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
      }
      return FiltersFragmentArgs(__section)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FiltersFragmentArgs {
      val __section : String?
      if (savedStateHandle.contains("section")) {
        // The key is checked first so that a missing key and a stored null raise different
        // messages.
        __section = savedStateHandle["section"]
        if (__section == null) {
          throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
      }
      return FiltersFragmentArgs(__section)
    }
  }
}
