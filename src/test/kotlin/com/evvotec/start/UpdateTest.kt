/*
 * Each test sets android_version in the stub server's app config before launch, then answers the
 * dialog it brings up.
 */
package com.evvotec.start

import android.content.Intent
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.stubs.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app config's android_version against this build (versionCode 1): above 116 forces the update, above 1 offers it. */
class UpdateTest : AppTest() {

    @Test
    fun forcedUpdateSendsToTheStore() {
        // 117 is one above the forced limit of 116.
        ApiServer.state.app.addProperty("android_version", 117)
        val activity = launchApp()
        waitForText(activity, "La aplicación necesita ser actualizada")
        click(activity, "Aceptar")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.data.toString().startsWith("market://details"))
        // A forced update also closes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionalUpdateCanWait() {
        // 2 is above 1 but not above 116, so the update is only offered.
        ApiServer.state.app.addProperty("android_version", 2)
        signIn()
        val activity = launchApp()
        waitForText(activity, "Actualización disponible")
        click(activity, "Más tarde")
        waitForDestination(activity, R.id.homeFragment)
    }
}
