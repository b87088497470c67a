/*
 * Builds the navigation action from the transaction history screen to the transaction detail
 * screen. The action carries the transaction JSON string under the "transaction" key of its
 * argument Bundle.
 */
package com.evvotec.presentation.transaction

import android.os.Bundle

import androidx.navigation.NavDirections

import com.evvotec.R

class TransactionHistoryFragmentDirections private constructor() {
  companion object {
    fun actionTransactionHistoryFragmentToTransactionDetailFragment(transaction: String):
        NavDirections = ActionTransactionHistoryFragmentToTransactionDetailFragment(transaction)
  }

  private data class ActionTransactionHistoryFragmentToTransactionDetailFragment(
    val transaction: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_transactionHistoryFragment_to_transactionDetailFragment

    /**
     * A new Bundle is created on every read of arguments.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("transaction", this.transaction)
      return result
    }
  }
}
