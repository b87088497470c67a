/*
 * Navigation action from PasswordForm to the load screen, used after a successful update; the
 * action takes no arguments.
 */
package com.evvotec.presentation.user.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evvotec.R

class PasswordFormDirections private constructor() {
    companion object {
        fun actionPasswordFragmentToLoadFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_passwordFragment_to_loadFragment)
    }
}
