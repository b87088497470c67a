/*
 * Holds the two string arguments of the member registration screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys document_type and document_number. Both readers
 * treat a missing key and a null value differently. An absent key falls back to the same default
 * the constructor uses, while a key that is present but holds null throws
 * IllegalArgumentException. The writers and readers use the same keys, so a round trip through
 * either container gives back equal values.
 */
package com.evvotec.presentation.auth.register

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class RegisterMemberFragmentArgs(
  public val documentType: String = "\"\"",
  public val documentNumber: String = "\"\""
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("document_type", this.documentType)
    result.putString("document_number", this.documentNumber)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("document_type", this.documentType)
    result.set("document_number", this.documentNumber)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RegisterMemberFragmentArgs {
      // The bundle's class loader is set before any value is read, so unparceling uses this
      // class's loader.
      bundle.classLoader = RegisterMemberFragmentArgs::class.java.classLoader
      val __documentType : String?
      if (bundle.containsKey("document_type")) {
        __documentType = bundle.getString("document_type")
        if (__documentType == null) {
          throw IllegalArgumentException("Argument \"document_type\" is marked as non-null but was passed a null value.")
        }
      } else {
        __documentType = "\"\""
      }
      val __documentNumber : String?
      if (bundle.containsKey("document_number")) {
        __documentNumber = bundle.getString("document_number")
        if (__documentNumber == null) {
          throw IllegalArgumentException("Argument \"document_number\" is marked as non-null but was passed a null value.")
        }
      } else {
        __documentNumber = "\"\""
      }
      return RegisterMemberFragmentArgs(__documentType, __documentNumber)
    }

    /**
     * JvmStatic makes both readers callable from Java as static methods on the class.
     */
    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterMemberFragmentArgs {
      val __documentType : String?
      if (savedStateHandle.contains("document_type")) {
        __documentType = savedStateHandle["document_type"]
        if (__documentType == null) {
          throw IllegalArgumentException("Argument \"document_type\" is marked as non-null but was passed a null value")
        }
      } else {
        __documentType = "\"\""
      }
      val __documentNumber : String?
      if (savedStateHandle.contains("document_number")) {
        __documentNumber = savedStateHandle["document_number"]
        if (__documentNumber == null) {
          throw IllegalArgumentException("Argument \"document_number\" is marked as non-null but was passed a null value")
        }
      } else {
        __documentNumber = "\"\""
      }
      return RegisterMemberFragmentArgs(__documentType, __documentNumber)
    }
  }
}
