/*
 * Builds the navigation action from the promotion detail screen to the agreements destination,
 * packing content and title into its argument Bundle.
 */
package com.evvotec.presentation.program_promotions.detail

import android.os.Bundle

import androidx.navigation.NavDirections

import com.evvotec.R

class DetailProgramPromotionFragmentDirections private constructor() {
  private data class ActionDetailpromotionToAgreements(
    val content: String,
    val title: String
  ) : NavDirections {
    /**
     * Callers see only NavDirections, and the Bundle is rebuilt on each read of arguments.
     */
    override val actionId: Int = R.id.action_detailpromotion_to_agreements

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("content", this.content)
        result.putString("title", this.title)
        return result
      }
  }

  companion object {
    fun actionDetailpromotionToAgreements(content: String, title: String): NavDirections =
        ActionDetailpromotionToAgreements(content, title)
  }
}
