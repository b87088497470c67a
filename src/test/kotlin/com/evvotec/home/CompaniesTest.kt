/*
 * Tests the company list of the multi-company app and one company's detail, both reached through
 * MultisiteAppTest's companies() and company(). The detail test joins the program, then presses
 * three buttons and reads the intent each press started, checking its target class and extras. The
 * places intent is followed into its own activity, built from the captured intent, to check
 * filtering by city.
 */
package com.evvotec.home

import android.view.View
import android.widget.EditText
import com.evvotec.R
import com.evvotec.stubs.ApiServer
import com.evvotec.view.places.activities.ListChoosePlacesActivity
import com.evvotec.view.places.activities.ListPlacesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Companies (multi-company apps): the list and its search, a company's detail. */
class CompaniesTest : MultisiteAppTest() {

    @Test
    fun listAndSearchCompanies() {
        val activity = companies()
        waitForText(activity, "Market Express")
        val list = activity.findViewById<View>(R.id.rv_list)
        // Before any search, both companies are listed.
        assertTrue(texts(list).contains("Marca Ejemplo"))
        activity.findViewById<EditText>(R.id.etSearch).setText("Market")
        // Typing into the search box filters the list; the wait ends when the other company drops
        // out.
        waitUntil("only the company searched for") { !texts(list).contains("Marca Ejemplo") }
        assertTrue(texts(list).contains("Market Express"))
    }

    @Test
    fun companyDetail_joinItsProgramThenPlacesProductsAndSubscribe() {
        val activity = company("Market Express")
        waitForText(activity, "Aún no perteneces al programa de beneficios")
        click(activity, "Suscribirme")
        waitForText(activity, "Socio Oro")
        // Joining gives the seed user a zero balance under prg-market on the server.
        assertEquals(0, ApiServer.state.userByEmail("ana@example.com")!!.getAsJsonObject("points").get("prg-market").asInt)

        click(activity, "Locales")
        // nextStartedActivity takes the intent off Robolectric's queue, so each press is followed
        // by exactly one read.
        val places = shadowOf(activity).nextStartedActivity
        assertEquals(ListPlacesActivity::class.java.name, places.component!!.className)
        assertEquals("cmp-market", places.getStringExtra("companyUid"))
        // Builds the places activity from the captured intent, so it receives the companyUid
        // extra.
        val list = Robolectric.buildActivity(ListPlacesActivity::class.java, places).setup().get()
        waitForText(list, "Market Express Centro")   // the company's places in the user's city, no other's
        assertFalse(texts(list).any { it.contains("Yanahuara") || it.contains("Estación") })
        click(activity, "Productos")
        val products = shadowOf(activity).nextStartedActivity
        assertEquals(ListChoosePlacesActivity::class.java.name, products.component!!.className)
        // Products and subscribing open the same activity, and only the isSubscription extra tells
        // them apart.
        assertFalse(products.getBooleanExtra("isSubscription", false))
        click(activity, "Suscribirse")
        val subscribe = shadowOf(activity).nextStartedActivity
        assertEquals(ListChoosePlacesActivity::class.java.name, subscribe.component!!.className)
        assertTrue(subscribe.getBooleanExtra("isSubscription", false))
    }
}
