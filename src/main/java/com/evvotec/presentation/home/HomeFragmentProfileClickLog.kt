/*
 * Click callback that logs the profile menu tap, with its label, through the home fragment.
 */
package com.evvotec.presentation.home

internal class HomeFragmentProfileClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_PROFILE", "menu", label)
    }
}
