/*
 * Click callback that logs the ID menu tap, with its label, through the home fragment.
 */
package com.evvotec.presentation.home

internal class HomeFragmentMyIdClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_ID", "menu", label)
    }
}
