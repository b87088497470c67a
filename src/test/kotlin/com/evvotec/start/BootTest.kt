/*
 * Robolectric tests that start the app through its launcher, tap on-screen text to move through
 * the boot screens, then check where navigation ends and what the stub API server and the session
 * hold. Each test changes ApiServer.state or signs in before launchApp, so the boot reads the
 * changed data from its first request.
 */
package com.evvotec.start

import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.MapsHost
import com.evvotec.stubs.obj
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The boot chain from the launcher: app config, update check, login check, program, user, city, tutorial, then home's screens. */
class BootTest : AppTest() {

    @Test
    fun newUserLandsOnLanding() {
        val activity = launchApp()
        waitForDestination(activity, R.id.landingFragment)
        // The stub server logs each request as "METHOD path status", so this proves the app config
        // fetch was answered with 200.
        assertTrue(ApiServer.calls.contains("GET /v7/apps/ 200"))
    }

    @Test
    fun signedInUserGoesThroughTutorialToHome() {
        // With tutorialSeen = false the boot cannot skip the tutorial, so its pages must be
        // clicked through before home opens.
        signIn(tutorialSeen = false)
        val activity = launchApp()
        waitForDestination(activity, R.id.tutorialFragment)
        click(activity, "Siguiente")
        click(activity, "Siguiente")
        click(activity, "Finalizar")
        waitForDestination(activity, R.id.homeFragment)
        assertEquals(120, session.mainBenefitProgram?.points)
        assertEquals("pe-lima", session.area?.uid)
        // The map screen counts as loaded only once MapsHost has created a map.
        click(activity, "Estaciones")   // the host's maps stand-in is there from the start
        waitForDestination(activity, R.id.placesmapFragment)
        waitUntil("the stations map") { MapsHost.maps.isNotEmpty() }
    }

    @Test
    fun firstRunPicksCountryAndCity() {
        // With no area on the user, the boot asks for a country and a city.
        ApiServer.state.userByEmail("ana@example.com")!!.remove("area")
        ApiServer.state.app.add("allowed_companies", JsonArray().apply { add(obj("uid" to "WpJGY9", "name" to "Marca Ejemplo")) })
        signIn()
        val activity = launchApp()
        waitForText(activity, "Perú")
        click(activity, "Perú")
        waitForText(activity, "Arequipa")
        click(activity, "Arequipa")
        // Waiting on the server's copy shows that the choice was saved, not just shown.
        waitUntil("area saved") { ApiServer.state.userByEmail("ana@example.com")!!.get("area")?.asString == "pe-arequipa" }
        waitForDestination(activity, R.id.companiesListFragment)
        assertEquals("pe-arequipa", session.area?.uid)
    }

    @Test
    fun appConfigErrorOffersRetry() {
        // A different api_key makes the config lookup fail; the old value is set back before
        // "Reintentar", so only a real refetch can reach landing.
        ApiServer.state.app.addProperty("api_key", "another-app")
        val activity = launchApp()
        waitForText(activity, "no hemos podido encontrar una configuración")
        ApiServer.state.app.addProperty("api_key", "YOUR_API_KEY")
        click(activity, "Reintentar")
        waitForDestination(activity, R.id.landingFragment)
    }

    @Test
    fun pushExtrasOpenTheNotificationOnceHome() {
        signIn()
        val activity = launchApp { putExtra("notification_uid", "ntf-1"); putExtra("notification_type", "SIMPLE") }
        waitForDestination(activity, R.id.homeFragment)
        // Drains started activities until the notification detail one; first throws
        // NoSuchElementException if it was never started.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className?.endsWith("NotificationDetailActivity") == true }
        assertEquals("ntf-1", opened.getStringExtra("notification_uid"))
        assertEquals("SIMPLE", opened.getStringExtra("notification_type"))
    }
}
