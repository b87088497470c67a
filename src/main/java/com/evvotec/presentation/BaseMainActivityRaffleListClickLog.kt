package com.evvotec.presentation

internal class BaseMainActivitySetupNavigationDrawerClosure1x2(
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
