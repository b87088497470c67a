/*
 * Builds NavDirections objects for two navigation actions. Each private data class pairs a
 * generated action id with an arguments Bundle. Callers get them only through the companion
 * factories, because the outer constructor and both classes are private.
 */
package com.evvotec.presentation.program_promotions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

public class ProgramPromotionsFragmentDirections private constructor() {
  private data class ActionProgramPromotionsFragmentToDetailPromotionFragment(
    public val offerId: String,
    public val name: String,
    public val locals: Boolean,
    public val related: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programPromotionsFragment_to_detailPromotionFragment

    /**
     * Each read builds a new Bundle from the immutable properties, so callers can change the
     * Bundle they get without affecting the action.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("offerId", this.offerId)
        result.putString("name", this.name)
        result.putBoolean("locals", this.locals)
        result.putBoolean("related", this.related)
        return result
      }
  }

  private data class ActionDetailpromotionToFilter(
    public val section: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_detailpromotion_to_filter

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This is the same "section" key that FiltersFragmentArgs checks for and reads.
        result.putString("section", this.section)
        return result
      }
  }

  public companion object {
    /**
     * All four arguments are required and none has a default, so every key is always present in
     * the Bundle.
     */
    public fun actionProgramPromotionsFragmentToDetailPromotionFragment(
      offerId: String,
      name: String,
      locals: Boolean,
      related: Boolean
    ): NavDirections =
        ActionProgramPromotionsFragmentToDetailPromotionFragment(offerId, name, locals, related)

    public fun actionDetailpromotionToFilter(section: String): NavDirections =
        ActionDetailpromotionToFilter(section)
  }
}
