/*
 * Builds the two navigation actions that leave the transaction detail screen. The action to home
 * carries no arguments, and the action to the voucher screen carries a url.
 */
package com.evvotec.presentation.transaction

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class TransactionDetailFragmentDirections private constructor() {
  /**
   * Puts the url under the key "url", which the destination must read with that same key; a new
   * Bundle is built on each read of arguments.
   */
  private data class ActionTransactionDetailFragmentToVoucherFragment(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_transactionDetailFragment_to_voucherFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  companion object {
    fun actionTransactionDetailFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_transactionDetailFragment_to_homeFragment)

    fun actionTransactionDetailFragmentToVoucherFragment(url: String): NavDirections =
        ActionTransactionDetailFragmentToVoucherFragment(url)
  }
}
