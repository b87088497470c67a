/*
 * Click callback that logs a promotions menu tap with its label; program promotions logs the same
 * event name.
 */
package com.evvotec.presentation.home

internal class HomeFragmentDiscountCommercesClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_PROMOTIONS", "menu", label)
    }
}
