/*
 * Builds the navigation directions for each action that leaves the menu screen. Companion factory
 * functions either wrap a bare action id in ActionOnlyNavDirections or build a private data class
 * that carries arguments. Each such class pairs its action id with a Bundle, keyed by the argument
 * names the destination reads. Enum-like argument values are stored as Parcelable or Serializable,
 * depending on which interface their class implements.
 */
package com.evvotec.presentation.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R
import com.evvotec.presentation.base.InfoType
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment
import java.io.Serializable

class MenuFragmentDirections private constructor() {
  companion object {
    /**
     * The defaults match the data class defaults, so a call with no arguments still puts both
     * "all_required" (false) and "from" (LOADING) into the bundle when "from" can be stored.
     */
    fun actionMenuFragmentToCompleteInformationFragment(allRequired: Boolean = false,
        from: CompleteInfoFragment.CompleteInfoFrom = CompleteInfoFragment.CompleteInfoFrom.LOADING): NavDirections =
        ActionMenuFragmentToCompleteInformationFragment(allRequired, from)

    fun actionMenuFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuFragment_to_profileFragment)

    /**
     * With the default, the destination always receives a "load" key, set to false.
     */
    fun actionMenuFragmentToPasswordFragment(load: Boolean = false): NavDirections =
        ActionMenuFragmentToPasswordFragment(load)

    /**
     * Both values are required, and the bundle is only built when arguments is read, so an
     * unsupported InfoType fails at that point rather than here.
     */
    fun actionMenuFragmentToInfoSiteFragment(title: String, infoType: InfoType): NavDirections =
        ActionMenuFragmentToInfoSiteFragment(title, infoType)

    fun actionMenuFragmentToCouponsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuFragment_to_couponsFragment)

    fun actionMenuToTransactionHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Menu_to_transactionHistoryFragment)

    fun actionMenuFragmentToVerifyMailUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuFragment_to_verifyMailUserFragment)

    fun actionMenuFragmentToVerifyPhoneUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuFragment_to_verifyPhoneUserFragment)
  }

  /**
   * As a data class, two directions with the same flag and origin compare equal.
   */
  private data class ActionMenuFragmentToCompleteInformationFragment(
    val allRequired: Boolean = false,
    val from: CompleteInfoFragment.CompleteInfoFrom = CompleteInfoFragment.CompleteInfoFrom.LOADING
  ) : NavDirections {
    override val actionId: Int = R.id.action_menuFragment__to_completeInformationFragment

    /**
     * The getter builds a new Bundle on every read rather than caching one.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("all_required", this.allRequired)
        // The check is made on the declared class, not on the value; if the class implements
        // neither interface, the "from" key is simply left out.
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
          result.putParcelable("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
          result.putSerializable("from", this.from as Serializable)
        }
        return result
      }
  }

  private data class ActionMenuFragmentToPasswordFragment(
    val load: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_menuFragment_to_passwordFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("load", this.load)
        return result
      }
  }

  private data class ActionMenuFragmentToInfoSiteFragment(
    val title: String,
    val infoType: InfoType
  ) : NavDirections {
    override val actionId: Int = R.id.action_menuFragment_to_infoSiteFragment

    /**
     * The title is stored even when it is empty; only the type of infoType can make this getter
     * fail.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("title", this.title)
        // Parcelable is checked first, so a type that implements both interfaces is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(InfoType::class.java)) {
          result.putParcelable("infoType", this.infoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
          result.putSerializable("infoType", this.infoType as Serializable)
        } else {
          // This is thrown from the getter, so the caller that reads arguments sees it, not the
          // factory function.
          throw UnsupportedOperationException(InfoType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
