/*
 * Click callback that logs the autoservice menu tap, with its label, through the home fragment.
 */
package com.evvotec.presentation.home

internal class HomeFragmentAutoserviceClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_AUTOSERVICE", "menu", label)
    }
}
