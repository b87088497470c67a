/*
 * Builds argument-free navigation actions from the email login screen to the load screen, reached
 * after a successful login, and to the password recovery screen.
 */
package com.evvotec.presentation.auth.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evvotec.R

class LoginFragmentDirections private constructor() {
    companion object {
        public fun actionLoginFragmentToLoadFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_loginFragment_to_loadFragment)

        public fun actionLoginFragmentToRecoveryPasswordFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_loginFragment_to_recoveryPasswordFragment)
    }
}
