/*
 * Click callback that logs a tap on the raffle popup under the raffle category, with no label.
 */
package com.evvotec.presentation.home

internal class HomeFragmentRafflePopupClickLog(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_TAKEPART_RAFFE_POPUP", "raffle")
    }
}
