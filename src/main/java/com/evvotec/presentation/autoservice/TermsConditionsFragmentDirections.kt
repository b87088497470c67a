/*
 * Provides the single navigation action from the terms screen to the autoservice screen as
 * NavDirections with no arguments. The private constructor means the action can only be obtained
 * through the companion function.
 */
package com.evvotec.presentation.autoservice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class TermsConditionsFragmentDirections private constructor() {
    companion object {
        fun actionTermsConditionsFragmentToAutoserviceFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_termsConditionsFragment_to_autoserviceFragment)
        }
    }
}
