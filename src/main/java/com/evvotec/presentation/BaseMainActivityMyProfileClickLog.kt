/*
 * No-argument callback that passes CLICK_MY_PROFILE, "menu" and the activity's USER_ID to
 * firebaseLogEvent.
 */
package com.evvotec.presentation

internal class BaseMainActivityMyProfileClickLog(
    private val activity: BaseMainActivity
) : () -> Unit {
    override fun invoke() {
        activity.firebaseLogEvent(
            "CLICK_MY_PROFILE",
            "menu",
            activity.USER_ID
        )
    }
}
