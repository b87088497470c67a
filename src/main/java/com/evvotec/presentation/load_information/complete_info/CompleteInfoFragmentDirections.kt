/*
 * Supplies the four navigation actions that leave the complete-info screen. Each is a
 * NavDirections that carries only an action id from the navigation graph and no arguments. The
 * private constructor leaves the companion functions as the only way in.
 */
package com.evvotec.presentation.load_information.complete_info

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class CompleteInfoFragmentDirections private constructor() {
    companion object {
        fun actionCompleteInfoFragmentToLoadFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_completeInfoFragment_to_loadFragment)
        }

        fun actionCompleteInfoFragmentToIdUserFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_completeInfoFragment_to_idUserFragment)
        }

        fun actionCompleteInfoFragmentToTermsConditionsFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_completeInfoFragment_to_termsConditionsFragment)
        }

        fun actionCompleteInfoFragmentToRepsolProgramsFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_completeInfoFragment_to_repsolProgramsFragment)
        }
    }
}
