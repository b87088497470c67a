/*
 * Click callback that logs the payment methods menu tap, with its label, through the home
 * fragment.
 */
package com.evvotec.presentation.home

internal class HomeFragmentPaymentMethodsClickLog(private val fragment: HomeFragment, private val label: String) : () -> Unit {
    override fun invoke() {
        fragment.firebaseLogEvent("CLICK_PAYMENT_METHODS", "menu", label)
    }
}
