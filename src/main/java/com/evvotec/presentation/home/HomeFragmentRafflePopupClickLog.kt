package com.evvotec.presentation.home

internal class HomeFragmentRaffleAdapterClosure1x1(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_TAKEPART_RAFFE_POPUP", "raffle")
    }
}
