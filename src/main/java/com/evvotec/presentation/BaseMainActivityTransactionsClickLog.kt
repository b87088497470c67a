/*
 * No-argument callback that passes CLICK_TRANSACTIONS, "menu" and the activity's USER_ID to
 * firebaseLogEvent.
 */
package com.evvotec.presentation

internal class BaseMainActivityTransactionsClickLog(
    private val activity: BaseMainActivity
) : () -> Unit {
    override fun invoke() {
        activity.firebaseLogEvent(
            "CLICK_TRANSACTIONS",
            "menu",
            activity.USER_ID
        )
    }
}
