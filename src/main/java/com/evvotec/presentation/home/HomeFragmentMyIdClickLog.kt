package com.evvotec.presentation.home

internal class HomeFragmentSetupUIClosure4x6(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_ID", "menu", label)
    }
}
