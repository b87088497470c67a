/*
 * Builds the argument-free navigation action from the autoservice screen to transaction history.
 */
package com.evvotec.presentation.autoservice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class AutoserviceFragmentDirections private constructor() {
  companion object {
    /**
     * Each call returns a new action object that carries only the action id.
     */
    public fun actionAutoserviceFragmentToTransactionHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_autoserviceFragment_to_transactionHistoryFragment)
  }
}
