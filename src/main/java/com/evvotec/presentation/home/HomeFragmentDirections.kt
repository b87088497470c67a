/*
 * Builds the navigation requests the home screen can issue, each pairing an action resource id
 * with a Bundle of arguments for the target screen. Callers go through the companion factory
 * functions. Actions without arguments come back as ActionOnlyNavDirections, while the rest are
 * private data classes that hold their arguments as fields. A new Bundle is built each time
 * arguments is read, so it reflects the stored fields, and keys such as "raffle" or "place_uid"
 * are the names under which the receiving screen finds each value.
 */
package com.evvotec.presentation.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R
import com.evvotec.models.Raffle
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment.CompleteInfoFrom
import java.io.Serializable

/**
 * The private constructor allows no instances, so only the companion functions are meant to be
 * used.
 */
class HomeFragmentDirections private constructor() {
  private data class ActionHomeFragmentToRafflesFragment(
    public val raffle: Raffle,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_RafflesFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The branch is picked by reflection on Raffle's class, with Parcelable preferred over
        // Serializable. If Raffle implements neither, the exception surfaces when arguments is
        // read, not when the direction is created.
        if (Parcelable::class.java.isAssignableFrom(Raffle::class.java)) {
          result.putParcelable("raffle", this.raffle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Raffle::class.java)) {
          result.putSerializable("raffle", this.raffle as Serializable)
        } else {
          throw UnsupportedOperationException(Raffle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionHomeFragmentToDetailPlaceFragment(
    public val placeUid: String?,
    public val isAutoservice: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_detailPlaceFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null placeUid is still written, so the key is present in the Bundle with a null value.
        result.putString("place_uid", this.placeUid)
        result.putBoolean("isAutoservice", this.isAutoservice)
        return result
      }
  }

  private data class ActionHomeFragmentToCompleteInfoFragment(
    public val allRequired: Boolean = false,
    public val from: CompleteInfoFrom = CompleteInfoFrom.LOADING,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_completeInfoFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("all_required", this.allRequired)
        // There is no else branch here: if CompleteInfoFrom matches neither interface, the Bundle
        // holds only all_required.
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putParcelable("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putSerializable("from", this.from as Serializable)
        }
        return result
      }
  }

  private data class ActionHomeFragmentToCompleteInformationFragment(
    public val allRequired: Boolean = false,
    public val from: CompleteInfoFrom = CompleteInfoFrom.LOADING,
  ) : NavDirections {
    /**
     * This action carries the same keys and defaults as the CompleteInfo action. Only the action
     * id, and so the destination, differs.
     */
    public override val actionId: Int = R.id.action_homeFragment_to_completeInformationFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("all_required", this.allRequired)
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putParcelable("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putSerializable("from", this.from as Serializable)
        }
        return result
      }
  }

  /**
   * The factories return the NavDirections interface, so callers never see the private classes,
   * and argument-free actions need no class of their own.
   */
  public companion object {
    public fun actionHomeFragmentToPaymentMethodsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_paymentMethodsFragment)

    public fun actionHomeFragmentToProgramPromotionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_programPromotionsFragment)

    public fun actionHomeFragmentToRafflesFragment(raffle: Raffle): NavDirections =
        ActionHomeFragmentToRafflesFragment(raffle)

    /**
     * isAutoservice defaults to false, so actionHomeFragmentToDetailPlaceFragment(uid) puts
     * isAutoservice=false into the Bundle.
     */
    public fun actionHomeFragmentToDetailPlaceFragment(
      placeUid: String?,
      isAutoservice: Boolean = false,
    ): NavDirections = ActionHomeFragmentToDetailPlaceFragment(placeUid, isAutoservice)

    public fun actionHomeFragmentToVerifyMailUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_verifyMailUserFragment)

    public fun actionHomeFragmentToVerifyPhoneUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_verifyPhoneUserFragment)

    /**
     * Called with no arguments, this yields allRequired = false and from = LOADING, the same
     * defaults the data class declares.
     */
    public fun actionHomeFragmentToCompleteInfoFragment(allRequired: Boolean = false,
        from: CompleteInfoFrom = CompleteInfoFrom.LOADING): NavDirections =
        ActionHomeFragmentToCompleteInfoFragment(allRequired, from)

    public fun
        actionHomeFragmentToCompleteInformationFragment(allRequired: Boolean = false,
        from: CompleteInfoFrom = CompleteInfoFrom.LOADING): NavDirections =
        ActionHomeFragmentToCompleteInformationFragment(allRequired, from)
  }
}
