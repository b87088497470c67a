/*
 * Holds the two navigation arguments of InfoSiteFragment, a non-null title and an InfoType, and
 * converts them to and from a Bundle or a SavedStateHandle. Both directions use the keys "title"
 * and "infoType". Writing checks whether InfoType's class is Parcelable first, then Serializable,
 * and stores the value with the matching call. Reading requires each key to be present and
 * non-null. A missing key or a null value throws IllegalArgumentException, each case with its own
 * message.
 */
package com.evvotec.presentation.general

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.evvotec.presentation.base.InfoType
import java.io.Serializable

data class InfoSiteFragmentArgs(
  val title: String,
  val infoType: InfoType
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    // An enum is Serializable in Java, so an enum InfoType fails this check and takes the
    // Serializable branch.
    if (Parcelable::class.java.isAssignableFrom(InfoType::class.java)) {
      result.putParcelable("infoType", this.infoType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
      result.putSerializable("infoType", this.infoType as Serializable)
    } else {
      // Reached only if InfoType implements neither interface. The same check repeats in every
      // method here.
      throw UnsupportedOperationException(InfoType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Mirrors toBundle, storing the same keys and values in a new SavedStateHandle.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("title", this.title)
    if (Parcelable::class.java.isAssignableFrom(InfoType::class.java)) {
      result.set("infoType", this.infoType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
      result.set("infoType", this.infoType as Serializable)
    } else {
      throw UnsupportedOperationException(InfoType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InfoSiteFragmentArgs {
      // Lets the Bundle resolve this app's classes when it rebuilds the stored infoType value.
      bundle.setClassLoader(InfoSiteFragmentArgs::class.java.classLoader)
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __infoType : InfoType?
      if (bundle.containsKey("infoType")) {
        if (Parcelable::class.java.isAssignableFrom(InfoType::class.java) ||
            Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
          // bundle.get returns an untyped value, which is cast to InfoType here. A value of
          // another type makes the cast throw ClassCastException.
          __infoType = bundle.get("infoType") as InfoType?
        } else {
          throw UnsupportedOperationException(InfoType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__infoType == null) {
          throw IllegalArgumentException("Argument \"infoType\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"infoType\" is missing and does not have an android:defaultValue")
      }
      // Both locals are known to be non-null here, since every null path above throws.
      return InfoSiteFragmentArgs(__title, __infoType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InfoSiteFragmentArgs {
      val __title : String?
      if (savedStateHandle.contains("title")) {
        // The stored value is read as String? by type inference, and a null result is rejected
        // below.
        __title = savedStateHandle["title"]
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __infoType : InfoType?
      if (savedStateHandle.contains("infoType")) {
        if (Parcelable::class.java.isAssignableFrom(InfoType::class.java) ||
            Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
          // The value is read as InfoType? by type inference. The interface check above only gates
          // whether the read happens.
          __infoType = savedStateHandle["infoType"]
        } else {
          throw UnsupportedOperationException(InfoType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__infoType == null) {
          throw IllegalArgumentException("Argument \"infoType\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"infoType\" is missing and does not have an android:defaultValue")
      }
      return InfoSiteFragmentArgs(__title, __infoType)
    }
  }
}
