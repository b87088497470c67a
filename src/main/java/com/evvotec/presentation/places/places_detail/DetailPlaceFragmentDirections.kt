/*
 * Builds the navigation actions that lead out of the place detail screen. The outer constructor is
 * private, so callers go through the companion's factory functions. One factory returns a private
 * data object that carries the complete-information screen's two arguments. The other returns an
 * action to the terms and conditions screen with no arguments. The arguments bundle is rebuilt
 * from the stored values on every read.
 */
package com.evvotec.presentation.places.places_detail

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evvotec.R
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment

import java.io.Serializable

class DetailPlaceFragmentDirections private constructor() {
    private data class ActionDetailPlaceFragmentToCompleteInformationFragment(
        public val allRequired: Boolean = false,
        public val from: CompleteInfoFragment.CompleteInfoFrom = CompleteInfoFragment.CompleteInfoFrom.LOADING
    ) : NavDirections {
        /**
         * This action id must match an action declared in the navigation graph resource.
         */
        override public val actionId: Int =
            R.id.action_detailPlaceFragment_to_completeInformationFragment

        override public val arguments: Bundle get() {
            val result = Bundle()
            result.putBoolean("all_required", this.allRequired)
            // The put call depends on which interface CompleteInfoFrom implements, with Parcelable
            // checked first. If it implements neither, "from" is left out of the bundle.
            if (Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
                result.putParcelable("from", this.from as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
                result.putSerializable("from", this.from as Serializable)
            }
            return result
        }
    }

    public companion object {
        public fun actionDetailPlaceFragmentToCompleteInformationFragment(
            allRequired: Boolean = false,
            from: CompleteInfoFragment.CompleteInfoFrom = CompleteInfoFragment.CompleteInfoFrom.LOADING
        ): NavDirections = ActionDetailPlaceFragmentToCompleteInformationFragment(allRequired, from)

        /**
         * ActionOnlyNavDirections carries only the action id and an empty arguments bundle.
         */
        public fun actionDetailPlaceFragmentToTermsConditionsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_detailPlaceFragment_to_termsConditionsFragment)
    }
}
