/*
 * Wraps the single required string argument of ResumePurchaseFragment and converts it to and from
 * a Bundle or a SavedStateHandle under the key resume_payment. The fragment reads it through
 * navArgs, which builds this object from the fragment's arguments Bundle via fromBundle. Both
 * factory methods reject a missing key or a null value with IllegalArgumentException, because the
 * argument has no default.
 */
package com.evvotec.presentation.qr.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ResumePurchaseFragmentArgs(
  val resumePayment: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // This key must match the one read in fromBundle and fromSavedStateHandle, or a round trip
    // fails with the missing-argument exception.
    result.putString("resume_payment", this.resumePayment)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("resume_payment", this.resumePayment)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ResumePurchaseFragmentArgs {
      // The class loader is set before any read, so unparceling uses a loader that knows the app's
      // classes.
      bundle.setClassLoader(ResumePurchaseFragmentArgs::class.java.classLoader)
      val __resumePayment : String?
      if (bundle.containsKey("resume_payment")) {
        __resumePayment = bundle.getString("resume_payment")
        if (__resumePayment == null) {
          throw IllegalArgumentException("Argument \"resume_payment\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"resume_payment\" is missing and does not have an android:defaultValue")
      }
      return ResumePurchaseFragmentArgs(__resumePayment)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ResumePurchaseFragmentArgs {
      val __resumePayment : String?
      if (savedStateHandle.contains("resume_payment")) {
        __resumePayment = savedStateHandle["resume_payment"]
        if (__resumePayment == null) {
          throw IllegalArgumentException("Argument \"resume_payment\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"resume_payment\" is missing and does not have an android:defaultValue")
      }
      return ResumePurchaseFragmentArgs(__resumePayment)
    }
  }
}
