/*
 * Supplies the only action from the member registration screen, an argument-free move to the load
 * screen, used after successful registration.
 */
package com.evvotec.presentation.auth.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

public class RegisterMemberFragmentDirections private constructor() {
  public companion object {
    public fun actionRegisterMemberFragmentToLoadFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerMemberFragment_to_loadFragment)
  }
}
