/*
 * Registers a fragment-result listener on the "stations_dialog" key, then shows the stations
 * dialog. A returned "place_selected" JSON is parsed as a Place, and its uid opens the place
 * detail screen without the flag.
 */
package com.evvotec.presentation.home

import com.google.gson.Gson
import com.evvotec.models.Place

internal class HomeFragmentChooseStationDialog(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.parentFragmentManager
            .setFragmentResultListener("stations_dialog", fragment) { _, bundle ->
                val result = bundle.getString("place_selected")
                // Nothing is navigated when the result bundle has no selected place.
                result?.let {
                    val place = Gson().fromJson(it, Place::class.java)
                    fragment.navigateTo(
                        HomeFragmentDirections.actionHomeFragmentToDetailPlaceFragment(
                            place.uid,
                            false
                        )
                    )
                }
            }

        fragment.stationsDialog.show(
            fragment.parentFragmentManager,
            "StationsDialog"
        )
    }
}
