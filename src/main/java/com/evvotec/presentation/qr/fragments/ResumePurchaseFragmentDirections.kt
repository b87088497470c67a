/*
 * Supplies the argument-free navigation action from the purchase summary to transaction history,
 * used by the see-transactions button.
 */
package com.evvotec.presentation.qr.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class ResumePurchaseFragmentDirections private constructor() {
  companion object {
    fun actionResumePaymentFragmentToTransactionHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_resumePaymentFragment_to_transactionHistoryFragment)
  }
}
