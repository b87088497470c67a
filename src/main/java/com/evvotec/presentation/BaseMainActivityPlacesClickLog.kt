package com.evvotec.presentation

internal class BaseMainActivitySetupNavigationDrawerClosure1x6(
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
