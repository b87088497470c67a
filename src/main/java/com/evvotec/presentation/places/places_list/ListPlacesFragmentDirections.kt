/*
 * Builds the navigation action from the places list to the place detail screen, reached only
 * through the companion factory because the constructor is private. The arguments Bundle is
 * rebuilt on each read, carrying place_uid, which may be null, and isAutoservice, which is false
 * unless given.
 */
package com.evvotec.presentation.places.places_list

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class ListPlacesFragmentDirections private constructor() {
  private data class ActionListPlacesFragment2ToDetailPlaceFragment(
    val placeUid: String?,
    val isAutoservice: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_listPlacesFragment2_to_detailPlaceFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("place_uid", this.placeUid)
        result.putBoolean("isAutoservice", this.isAutoservice)
        return result
      }
  }

  companion object {
    fun actionListPlacesFragment2ToDetailPlaceFragment(placeUid: String?, isAutoservice: Boolean =
        false): NavDirections = ActionListPlacesFragment2ToDetailPlaceFragment(placeUid, isAutoservice)
  }
}
