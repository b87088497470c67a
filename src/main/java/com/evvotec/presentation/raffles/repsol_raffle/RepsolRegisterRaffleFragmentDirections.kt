/*
 * Builds the navigation action from the raffle screen to the agreements screen, passing content
 * and title as Bundle strings under the keys "content" and "title". The private constructor leaves
 * the companion factory as the only entry point.
 */
package com.evvotec.presentation.raffles.repsol_raffle

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class RepsolRegisterRaffleFragmentDirections private constructor() {
  private data class ActionRaffleFragmentToAgreements(
    val content: String,
    val title: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_raffleFragment_to_Agreements

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("content", this.content)
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionRaffleFragmentToAgreements(content: String, title: String): NavDirections =
        ActionRaffleFragmentToAgreements(content, title)
  }
}
