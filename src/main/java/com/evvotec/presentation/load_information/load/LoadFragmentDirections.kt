/*
 * Creates the navigation actions that leave the load screen. Three destinations take no arguments,
 * so they are plain ActionOnlyNavDirections. The complete-info destination carries two arguments,
 * so it has its own NavDirections type that builds a fresh Bundle each time its arguments are
 * read. The outer constructor is private, so callers get every action through the companion
 * factories.
 */
package com.evvotec.presentation.load_information.load

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment.CompleteInfoFrom
import java.io.Serializable

public class LoadFragmentDirections private constructor() {
  public companion object {
    public fun actionLoadFragmentToTutorialFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loadFragment_to_tutorialFragment)

    public fun actionLoadFragmentToLoginDocumentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loadFragment_to_loginDocumentFragment)

    public fun actionLoadFragmentToLandingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loadFragment_to_landingFragment)

    /**
     * A call with no arguments yields allRequired false and from LOADING, the same defaults as the
     * data class.
     */
    public fun actionLoadFragmentToCompleteInfoFragment(allRequired: Boolean = false,
        from: CompleteInfoFrom = CompleteInfoFrom.LOADING): NavDirections =
        ActionLoadFragmentToCompleteInfoFragment(allRequired, from)
  }

  private data class ActionLoadFragmentToCompleteInfoFragment(
    public val allRequired: Boolean = false,
    public val from: CompleteInfoFrom = CompleteInfoFrom.LOADING
  ) : NavDirections {
    override val actionId: Int = R.id.action_loadFragment_to_completeInfoFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putBoolean("all_required", this.allRequired)
        // Parcelable is checked first, so a type that implements both is stored as Parcelable. If
        // it implements neither, "from" is left out of the bundle.
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putParcelable("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFrom::class.java)) {
          result.putSerializable("from", this.from as Serializable)
        }
        return result
      }
  }
}
