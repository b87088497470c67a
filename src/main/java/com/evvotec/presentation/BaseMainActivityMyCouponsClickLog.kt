/*
 * No-argument callback that passes CLICK_MY_COUPONS, "menu" and the activity's USER_ID to
 * firebaseLogEvent.
 */
package com.evvotec.presentation

internal class BaseMainActivityMyCouponsClickLog(
    private val activity: BaseMainActivity
) : () -> Unit {
    override fun invoke() {
        activity.firebaseLogEvent(
            "CLICK_MY_COUPONS",
            "menu",
            activity.USER_ID
        )
    }
}
