/*
 * No-argument callback that passes CLICK_PLACES, "menu" and the activity's USER_ID to
 * firebaseLogEvent.
 */
package com.evvotec.presentation

internal class BaseMainActivityPlacesClickLog(
    private val activity: BaseMainActivity
) : () -> Unit {
    override fun invoke() {
        activity.firebaseLogEvent(
            "CLICK_PLACES",
            "menu",
            activity.USER_ID
        )
    }
}
