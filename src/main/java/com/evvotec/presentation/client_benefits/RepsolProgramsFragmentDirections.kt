/*
 * Builds the navigation actions for the three screens reachable from the programs screen. Only the
 * single-promocard action carries arguments, written into a new Bundle under the keys "plate" and
 * "qr" each time arguments is read. The other two actions are bare action IDs. The private
 * constructor leaves the companion functions as the only way to get these actions.
 */
package com.evvotec.presentation.client_benefits

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class RepsolProgramsFragmentDirections private constructor() {
    private data class ActionRepsolProgramsFragmentToPromocardFragment(val plate: String, val qr: String) : NavDirections {
      override val actionId: Int = R.id.action_repsolProgramsFragment_to_promocardFragment

      override val arguments: Bundle
        get() {
          val result = Bundle()
          result.putString("plate", this.plate)
          result.putString("qr", this.qr)
          return result
        }
    }
    companion object {
      fun actionRepsolProgramsFragmentToLatamFragment(): NavDirections =
          ActionOnlyNavDirections(R.id.action_repsolProgramsFragment_to_latamFragment)

      fun actionRepsolProgramsFragmentToPromocardFragment(plate: String, qr: String): NavDirections =
          ActionRepsolProgramsFragmentToPromocardFragment(plate, qr)

      fun actionRepsolProgramsFragmentToPromocardsFragment(): NavDirections =
          ActionOnlyNavDirections(R.id.action_repsolProgramsFragment_to_promocardsFragment)
    }
  }
