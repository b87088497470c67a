/*
 * No-argument callback that passes CLICK_RAFFE_LIST, "raffle" and the activity's USER_ID to
 * firebaseLogEvent.
 */
package com.evvotec.presentation

internal class BaseMainActivityRaffleListClickLog(
    private val activity: BaseMainActivity
) : () -> Unit {
    override fun invoke() {
        activity.firebaseLogEvent(
            "CLICK_RAFFE_LIST",
            "raffle",
            activity.USER_ID
        )
    }
}
