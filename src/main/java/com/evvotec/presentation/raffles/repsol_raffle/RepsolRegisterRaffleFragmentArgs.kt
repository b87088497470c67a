/*
 * Converts the single required Raffle argument between a typed data class and either a navigation
 * Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write the raffle under the key
 * "raffle", and fromBundle and fromSavedStateHandle read that same key back, so the key string
 * must stay identical in all four methods. Each method checks Raffle's class at runtime to choose
 * Parcelable or Serializable storage, and throws UnsupportedOperationException if Raffle is
 * neither. Reading throws IllegalArgumentException when the key is absent or holds null, so a
 * built instance always has a non-null raffle.
 */
package com.evvotec.presentation.raffles.repsol_raffle

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.evvotec.models.Raffle
import java.io.Serializable

data class RepsolRegisterRaffleFragmentArgs(
  val raffle: Raffle
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a Raffle that implements both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Raffle::class.java)) {
      result.putParcelable("raffle", this.raffle as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
      result.putSerializable("raffle", this.raffle as Serializable)
    } else {
      throw UnsupportedOperationException(Raffle::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Raffle::class.java)) {
      result.set("raffle", this.raffle as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
      result.set("raffle", this.raffle as Serializable)
    } else {
      throw UnsupportedOperationException(Raffle::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RepsolRegisterRaffleFragmentArgs {
      // Setting the class loader lets the Bundle unmarshal the app's Raffle class when it reads a
      // parcelled value.
      bundle.setClassLoader(RepsolRegisterRaffleFragmentArgs::class.java.classLoader)
      val __raffle : Raffle?
      if (bundle.containsKey("raffle")) {
        if (Parcelable::class.java.isAssignableFrom(Raffle::class.java) ||
            Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
          // Both storage forms are read through the same untyped get and cast, so a value of some
          // other type under "raffle" fails the cast with ClassCastException.
          __raffle = bundle.get("raffle") as Raffle?
        } else {
          throw UnsupportedOperationException(Raffle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected here, separately from a missing key, so
        // the constructor never receives null.
        if (__raffle == null) {
          throw IllegalArgumentException("Argument \"raffle\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"raffle\" is missing and does not have an android:defaultValue")
      }
      return RepsolRegisterRaffleFragmentArgs(__raffle)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        RepsolRegisterRaffleFragmentArgs {
      val __raffle : Raffle?
      if (savedStateHandle.contains("raffle")) {
        if (Parcelable::class.java.isAssignableFrom(Raffle::class.java) ||
            Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
          __raffle = savedStateHandle.get<Raffle?>("raffle")
        } else {
          throw UnsupportedOperationException(Raffle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__raffle == null) {
          throw IllegalArgumentException("Argument \"raffle\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"raffle\" is missing and does not have an android:defaultValue")
      }
      return RepsolRegisterRaffleFragmentArgs(__raffle)
    }
  }
}
