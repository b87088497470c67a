/*
 * Exercises the home screen: shortcuts with back navigation, the gate for an unverified email, the
 * raffle carousel, the ad banner pop-up and the station chooser. Server state is changed before
 * home(), so the first load reflects it. The server's records (dismissals, call log) confirm what
 * the UI sent. The banner test works on the BannerActivity that home starts, and the last two
 * tests open home at a fixed position and go through the self-service shortcut.
 */
package com.evvotec.home

import android.content.Intent
import android.view.View
import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager
import com.evvotec.R
import com.evvotec.models.Raffle
import com.evvotec.places.PlacesAppTest
import com.evvotec.presentation.banner.BannerActivity
import com.evvotec.presentation.home.HomeFragment
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.home
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Home: the shortcuts, the raffle carousel, the ad banners, choosing a station when none is near. */
class HomeTest : PlacesAppTest() {

    @Test
    fun shortcutsOpenTheirDestinations() {
        val activity = home()
        // Each shortcut is followed by back, and home must be shown again before the next shortcut
        // is pressed.
        click(activity, "Descuentos")
        waitForDestination(activity, R.id.programPromotionsFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        waitForDestination(activity, R.id.homeFragment)
        click(activity, "Perfil")
        waitForDestination(activity, R.id.menuFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        waitForDestination(activity, R.id.homeFragment)
        click(activity, "Programa de Beneficios")
        waitForDestination(activity, R.id.repsolProgramsFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        waitForDestination(activity, R.id.homeFragment)   // past the complete-info gate, not back into it
    }

    @Test
    fun gatedShortcutAsksForTheVerifiedEmailFirst() {
        // Set before home(), so the user data the app loads already has the email unverified.
        ApiServer.state.userByEmail("ana@example.com")!!.addProperty("verified_email", false)
        val activity = home()
        click(activity, "Programa de Beneficios")
        waitForDestination(activity, R.id.verifyMailUserFragment)
    }

    @Test
    fun raffleCarousel_dismissOneAndOpenTheNext() {
        val activity = home()
        waitForText(activity, "Sorteo de un año de combustible")
        click(activity, "Omitir")
        // Omitir sends a dismissal, and the next line checks that it names rf-1.
        waitUntil("the dismissal reached the server") { ApiServer.state.home.getAsJsonArray("raffle_dismissals").size() == 1 }
        assertEquals("rf-1", ApiServer.state.home.getAsJsonArray("raffle_dismissals")[0].asJsonObject.get("raffle").asString)
        waitForText(activity, "Sorteo de una camioneta")
        click(activity, "Participar")
        waitForDestination(activity, R.id.repsolRegisterRaffleFragment)
        // The registration screen's raffle argument is rf-2, the raffle the carousel moved to
        // after rf-1 was dismissed.
        val raffle = activity.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!.getSerializable("raffle")
        assertEquals("rf-2", (raffle as Raffle).uid)
    }

    @Test
    fun adBannersPopUpAndOpenTheirTargets() {
        val home = home()
        val banners = started(home, BannerActivity::class.java)
        // Clicks the info view of the resumed fragment, which is the banner page on screen. The
        // first page opens a web link; the second, reached with the right arrow, opens an offer
        // detail for pp-pizza.
        fun openCurrent() = banners.supportFragmentManager.fragments.first { it.isResumed }.requireView().findViewById<View>(R.id.tv_info).performClick()
        openCurrent()
        val link = shadowOf(banners).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://marca.example/lavado", link.dataString)
        click(banners, R.id.btn_right)
        openCurrent()
        val offer = shadowOf(banners).nextStartedActivity
        assertEquals(DetailOfferActivity::class.java.name, offer.component!!.className)
        assertEquals("pp-pizza", offer.getStringExtra("offer"))
        assertEquals(2, banners.findViewById<ViewPager>(R.id.vp).adapter!!.count)   // the POP_UP ads only
        click(banners, R.id.btn_close)
        // Closing the banners finishes the activity.
        assertTrue(banners.isFinishing)
    }

    @Test
    fun chooseAStationWhenNoneIsNear() {
        // Home opens at a fixed position, and the test then expects the station list to be offered
        // rather than a nearby station.
        val activity = home(latitude = -12.0600, longitude = -77.0400)
        click(activity, "Autoservicio")
        waitForText(activity, "Cerrar")
        // The dialog first asks (its list replaces the question by itself once the home's stations arrive)
        windows(activity).firstNotNullOfOrNull { findByText(it, "Ver estaciones") }?.performClick()
        click(activity, "Estación Javier Prado")
        waitForDestination(activity, R.id.detailPlaceFragment)
        waitForText(activity, "Av. Javier Prado Este 1210, San Isidro")
    }

    @Test
    fun noStationAtAllIsToldOnceTheSearchEnds() {
        // Replaces the stations the places stub serves with an empty array, leaving it no station
        // to answer with.
        places.add("stations", JsonArray())
        val activity = home(latitude = -12.0600, longitude = -77.0400)
        // Each search asks with the position, then without it, and its second, empty answer ends it; home may search
        // more than once as the position arrives, and the dialog's warning toggles with each answer, so the test waits
        // until no search is running
        var asked = -1
        // True only when two checks 300 ms apart see the same count of at least 2 place requests
        // and home's places are empty. Counts 1, 2, 2 end the wait on the third check, while 2, 3
        // keep it waiting.
        waitUntil("the search over") {
            val now = ApiServer.calls.count { it.startsWith("GET /v5/company/") && it.contains("/places/") }
            (now >= 2 && now == asked && HomeFragment.places?.isEmpty() == true).also { asked = now; Thread.sleep(300) }
        }
        click(activity, "Autoservicio")
        click(activity, "Ver estaciones")
        // After Ver estaciones, the dialog is expected to show the empty-places message from
        // resources.
        waitForText(activity, activity.getString(R.string.message_empty_places))
    }
}
