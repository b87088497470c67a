package com.evvotec.presentation

internal class BaseMainActivitySetupNavigationDrawerClosure1x1(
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
