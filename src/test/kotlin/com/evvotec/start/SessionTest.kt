package com.evvotec.start

import android.os.Looper
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.banner.BannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Inactivity in the foreground: a warning after 55 minutes, then logout at the hour. */
class SessionTest : AppTest() {

    @Test
    fun inactivityWarnsThenLogsOut() {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55))
        waitForText(activity, context.getString(R.string.session_message_foreground))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitUntil("logout") { !session.isLogin() }
        // home may have opened its banners first, when the ads answered
        val restart = generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.component?.className != BannerActivity::class.java.name }
        assertEquals(BaseMainActivity::class.java.name, restart?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
