/*
 * Click callback that logs a benefits menu tap with its label, under the same event name as my
 * benefits.
 */
package com.evvotec.presentation.home

internal class HomeFragmentProgramBenefitsClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_BENEFITS", "menu", label)
    }
}
