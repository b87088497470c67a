/*
 * Click callback that logs the places menu tap, with its label, through the home fragment.
 */
package com.evvotec.presentation.home

internal class HomeFragmentPlacesClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_PLACES", "menu", label)
    }
}
