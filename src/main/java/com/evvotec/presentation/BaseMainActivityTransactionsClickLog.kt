package com.evvotec.presentation

internal class BaseMainActivitySetupNavigationDrawerClosure1x7(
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
