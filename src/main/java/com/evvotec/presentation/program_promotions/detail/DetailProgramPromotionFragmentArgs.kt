/*
 * Holds the four navigation arguments of the promotion detail fragment and converts them to and
 * from a Bundle or a SavedStateHandle under the keys offerId, name, locals and related. The
 * to-methods always write every field. The from-methods require every key and reject null values.
 * So anything written by one side reads back intact on the other.
 */
package com.evvotec.presentation.program_promotions.detail

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class DetailProgramPromotionFragmentArgs(
  val offerId: String,
  val name: String,
  val locals: Boolean,
  val related: Boolean
) : NavArgs {
  /**
   * All four keys are written, which is what fromBundle requires; for example, args("7", "Cafe",
   * true, false) round-trips to an equal instance.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("offerId", this.offerId)
    result.putString("name", this.name)
    result.putBoolean("locals", this.locals)
    result.putBoolean("related", this.related)
    return result
  }

  /**
   * Uses the same keys as toBundle, so fromSavedStateHandle accepts the result.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("offerId", this.offerId)
    result.set("name", this.name)
    result.set("locals", this.locals)
    result.set("related", this.related)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DetailProgramPromotionFragmentArgs {
      // The class loader is set before any read so the Bundle unparcels with this app's classes.
      bundle.classLoader = DetailProgramPromotionFragmentArgs::class.java.classLoader
      val __offerId : String?
      if (bundle.containsKey("offerId")) {
        __offerId = bundle.getString("offerId")
        if (__offerId == null) {
          throw IllegalArgumentException("Argument \"offerId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"offerId\" is missing and does not have an android:defaultValue")
      }
      val __name : String?
      if (bundle.containsKey("name")) {
        __name = bundle.getString("name")
        if (__name == null) {
          throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
      }
      val __locals : Boolean
      // getBoolean returns false for a missing key, so this containsKey check is what makes locals
      // required rather than silently false.
      if (bundle.containsKey("locals")) {
        __locals = bundle.getBoolean("locals")
      } else {
        throw IllegalArgumentException("Required argument \"locals\" is missing and does not have an android:defaultValue")
      }
      val __related : Boolean
      // Same required-key check as locals, so a Bundle lacking only related still throws.
      if (bundle.containsKey("related")) {
        __related = bundle.getBoolean("related")
      } else {
        throw IllegalArgumentException("Required argument \"related\" is missing and does not have an android:defaultValue")
      }
      return DetailProgramPromotionFragmentArgs(__offerId, __name, __locals, __related)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DetailProgramPromotionFragmentArgs
        {
      val __offerId : String?
      if (savedStateHandle.contains("offerId")) {
        // For example, a handle holding offerId but no name passes this check and then throws at
        // the name check.
        __offerId = savedStateHandle["offerId"]
        if (__offerId == null) {
          throw IllegalArgumentException("Argument \"offerId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"offerId\" is missing and does not have an android:defaultValue")
      }
      val __name : String?
      if (savedStateHandle.contains("name")) {
        __name = savedStateHandle["name"]
        if (__name == null) {
          throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
      }
      // Typed Boolean? because the handle's get returns a nullable value, so a key stored with
      // null is rejected instead of defaulting.
      val __locals : Boolean?
      if (savedStateHandle.contains("locals")) {
        __locals = savedStateHandle["locals"]
        if (__locals == null) {
          throw IllegalArgumentException("Argument \"locals\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"locals\" is missing and does not have an android:defaultValue")
      }
      val __related : Boolean?
      if (savedStateHandle.contains("related")) {
        __related = savedStateHandle["related"]
        if (__related == null) {
          throw IllegalArgumentException("Argument \"related\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"related\" is missing and does not have an android:defaultValue")
      }
      return DetailProgramPromotionFragmentArgs(__offerId, __name, __locals, __related)
    }
  }
}
