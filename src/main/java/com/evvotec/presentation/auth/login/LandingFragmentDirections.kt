/*
 * Builds argument-free navigation actions from the landing screen to the document login, email
 * login, registration, password recovery and load destinations. Each companion function wraps one
 * generated action id in ActionOnlyNavDirections for NavController.navigate, and the private
 * constructor leaves the companion as the only way in.
 */
package com.evvotec.presentation.auth.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evvotec.R

class LandingFragmentDirections private constructor() {
    companion object {
        public fun actionLandingFragmentToLoginDocumentFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_landingFragment_to_loginDocumentFragment)

        public fun actionLandingFragmentToLoginFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_landingFragment_to_loginFragment)

        public fun actionLandingFragmentToRegisterFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_landingFragment_to_registerFragment)

        public fun actionLandingFragmentToRecoveryPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_landingFragment_to_recoveryPasswordFragment)

        public fun actionLandingFragmentToLoadFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_landingFragment_to_loadFragment)
    }
}
