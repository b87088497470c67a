/*
 * Holds the fragment's single required argument, the transaction JSON string. It converts that
 * argument to and from a Bundle or a SavedStateHandle under the key "transaction".
 */
package com.evvotec.presentation.transaction

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TransactionDetailFragmentArgs(
  val transaction: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("transaction", this.transaction)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("transaction", this.transaction)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TransactionDetailFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = TransactionDetailFragmentArgs::class.java.classLoader
      val __transaction : String?
      if (bundle.containsKey("transaction")) {
        __transaction = bundle.getString("transaction")
        if (__transaction == null) {
          throw IllegalArgumentException("Argument \"transaction\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"transaction\" is missing and does not have an android:defaultValue")
      }
      return TransactionDetailFragmentArgs(__transaction)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        TransactionDetailFragmentArgs {
      val __transaction : String?
      if (savedStateHandle.contains("transaction")) {
        __transaction = savedStateHandle["transaction"]
        if (__transaction == null) {
          throw IllegalArgumentException("Argument \"transaction\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"transaction\" is missing and does not have an android:defaultValue")
      }
      return TransactionDetailFragmentArgs(__transaction)
    }
  }
}
