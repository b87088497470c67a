/*
 * Builds the navigation actions that leave the register screen. The action to the load screen
 * carries no arguments. The action to the info screen carries a title and an InfoType. Its
 * arguments Bundle is rebuilt on every read, and the storage for infoType (Parcelable or
 * Serializable) is chosen by checking at runtime which interface the InfoType class implements.
 */
package com.evvotec.presentation.auth.register

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R
import com.evvotec.presentation.base.InfoType
import java.io.Serializable

/**
 * The private constructor means callers only use the companion functions and never create an
 * instance.
 */
public class RegisterFragmentDirections private constructor() {
  public companion object {
    public fun actionRegisterFragmentToLoadFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerFragment_to_loadFragment)

    public fun actionRegisterFragmentToInfoSiteFragment(title: String, infoType: InfoType):
        NavDirections = ActionRegisterFragmentToInfoSiteFragment(title, infoType)
  }

  private data class ActionRegisterFragmentToInfoSiteFragment(
    public val title: String,
    public val infoType: InfoType
  ) : NavDirections {
    public override val actionId: Int = R.id.action_registerFragment_to_infoSiteFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("title", this.title)
        // The check is made on the class, not on the value, so it gives the same branch on every
        // read; a class that implements neither interface makes every read throw.
        if (Parcelable::class.java.isAssignableFrom(InfoType::class.java)) {
          result.putParcelable("infoType", this.infoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
          result.putSerializable("infoType", this.infoType as Serializable)
        } else {
          throw UnsupportedOperationException(InfoType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
