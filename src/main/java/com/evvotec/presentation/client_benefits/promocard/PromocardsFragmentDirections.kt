/*
 * Defines the navigation action from the promocards list to a single promocard, carrying a plate
 * and a QR string as arguments.
 */
package com.evvotec.presentation.client_benefits.promocard

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

public class PromocardsFragmentDirections private constructor() {
  private data class ActionPromocardsFragmentToPromocardFragment(
    public val plate: String,
    public val qr: String
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_promocardsFragment_to_promocardFragment

    /**
     * A new Bundle is built on every read, holding the two strings under the keys "plate" and
     * "qr".
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("plate", this.plate)
        result.putString("qr", this.qr)
        return result
      }
  }

  public companion object {
    /**
     * Returns the action as NavDirections, so callers never see the private data class.
     */
    public fun actionPromocardsFragmentToPromocardFragment(plate: String, qr: String): NavDirections
        = ActionPromocardsFragmentToPromocardFragment(plate, qr)
  }
}
