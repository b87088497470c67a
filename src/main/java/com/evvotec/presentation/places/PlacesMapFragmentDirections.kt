/*
 * Builds navigation actions that leave the places map screen. Companion factories return private
 * NavDirections data classes, and each one pairs a fixed action id with a Bundle of its arguments.
 * The Bundle is built anew on each read of arguments, so later changes to it never reach the
 * direction object.
 */
package com.evvotec.presentation.places

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class PlacesMapFragmentDirections private constructor() {
  companion object {
    fun actionPlacesmapFragmentToListPlacesFragment2(places: String): NavDirections =
        ActionPlacesmapFragmentToListPlacesFragment2(places)

    /**
     * isAutoservice defaults to false when the caller omits it.
     */
    fun actionPlacesmapFragmentToDetailPlaceFragment(placeUid: String?, isAutoservice: Boolean =
        false): NavDirections = ActionPlacesmapFragmentToDetailPlaceFragment(placeUid, isAutoservice)
  }

  private data class ActionPlacesmapFragmentToListPlacesFragment2(
    val places: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_placesmapFragment_to_listPlacesFragment2

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The Bundle key "places" is the name under which the string is passed to the destination.
        result.putString("places", this.places)
        return result
      }
  }

  private data class ActionPlacesmapFragmentToDetailPlaceFragment(
    val placeUid: String?,
    val isAutoservice: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_placesmapFragment_to_detailPlaceFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // placeUid may be null; it is still stored under "place_uid" along with the isAutoservice
        // flag.
        result.putString("place_uid", this.placeUid)
        result.putBoolean("isAutoservice", this.isAutoservice)
        return result
      }
  }
}
