/*
 * Holds two required string arguments, content and card, and converts them to and from a Bundle
 * or a SavedStateHandle under those same keys. Reading fails fast: both factory methods throw
 * IllegalArgumentException when a key is absent or holds null. Any instance built through them
 * therefore holds two non-null strings.
 */
package com.evvotec.presentation.qr.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreviewQRFragmentArgs(
  val contentQr: String,
  val card: String
) : NavArgs {
  /**
   * These keys must match the ones fromBundle reads, so that toBundle followed by fromBundle gives
   * back an equal data-class instance.
   */
  fun toBundle(): Bundle {
    val bundle = Bundle()
    bundle.putString("content", this.contentQr)
    bundle.putString("card", this.card)
    return bundle
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("content", this.contentQr)
    result.set("card", this.card)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreviewQRFragmentArgs {
      // The bundle gets this class's loader before any value is read from it.
      bundle.setClassLoader(PreviewQRFragmentArgs::class.java.classLoader)
      val __contentQr : String?
      if (bundle.containsKey("content")) {
        __contentQr = bundle.getString("content")
        if (__contentQr == null) {
          throw IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
      }
      val __card : String?
      if (bundle.containsKey("card")) {
        __card = bundle.getString("card")
        if (__card == null) {
          throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
      }
      // content is checked before card, so when both are bad only the content error is
      // reported.
      return PreviewQRFragmentArgs(__contentQr, __card)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreviewQRFragmentArgs {
      val __contentQr : String?
      if (savedStateHandle.contains("content")) {
        __contentQr = savedStateHandle["content"]
        if (__contentQr == null) {
          throw IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
      }
      val __card : String?
      if (savedStateHandle.contains("card")) {
        __card = savedStateHandle["card"]
        if (__card == null) {
          throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
      }
      return PreviewQRFragmentArgs(__contentQr, __card)
    }
  }
}
