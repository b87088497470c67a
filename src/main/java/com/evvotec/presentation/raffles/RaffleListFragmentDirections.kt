/*
 * Describes the navigation action from the raffle list to the registration screen, carrying one
 * Raffle. The companion factory is the only way to build it. arguments builds a new Bundle each
 * time it is read, storing the raffle as Parcelable, otherwise as Serializable, and otherwise
 * throwing.
 */
package com.evvotec.presentation.raffles

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evvotec.R
import com.evvotec.models.Raffle
import java.io.Serializable

class RaffleListFragmentDirections private constructor() {
  private data class ActionRaffleFragmentToRepsolRegisterRaffleFragment(
    val raffle: Raffle
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_raffleFragment_to_repsolRegisterRaffleFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The check uses Raffle's class rather than the instance, and Parcelable wins when both
      // apply.
      if (Parcelable::class.java.isAssignableFrom(Raffle::class.java)) {
        result.putParcelable("raffle", this.raffle as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
        result.putSerializable("raffle", this.raffle as Serializable)
      } else {
        // This fails when the arguments are read during navigation, not when the action is
        // created.
        throw UnsupportedOperationException(Raffle::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionRaffleFragmentToRepsolRegisterRaffleFragment(raffle: Raffle): NavDirections =
        ActionRaffleFragmentToRepsolRegisterRaffleFragment(raffle)
  }
}
