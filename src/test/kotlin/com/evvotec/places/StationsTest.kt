/*
 * Exercises the stations map, its filter, the address search, a station's detail, and the older
 * list and map screens. Assertions are made on the markers MapsHost keeps and on the intents each
 * action starts. stationsMap opens home at the default position and waits for four markers, and
 * the filter test counts down from that number. The address search reads its suggestions from a
 * JSON file named by a system property, which is set before stationsMap runs.
 */
package com.evvotec.places

import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.places.filter.FilterActivity
import com.evvotec.stubs.MapsHost
import com.evvotec.view.places.activities.ListPlacesActivity
import com.evvotec.view.places.activities.MapActivity
import com.evvotec.view.places.activities.MapLocalsActivity
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Places: the stations map near me, filters, address search, detail, and the older list and map screens. */
class StationsTest : PlacesAppTest() {

    private fun stationsMap(): BaseMainActivity {
        val activity = home()
        click(activity, "Estaciones")
        waitForDestination(activity, R.id.placesmapFragment)
        // Four is the number of stations expected near the default home position; MapsHost.maps is
        // checked first so that map is read only once a map exists.
        waitUntil("the stations near me on the map") { MapsHost.maps.isNotEmpty() && MapsHost.map.markers.size == 4 }
        return activity
    }

    @Test
    fun stationsNearMe_callAndDirections() {
        val activity = stationsMap()
        // Taps at the station's coordinates, then idles the main looper so the tap is handled
        // before the detail is checked.
        MapsHost.map.tap(position = LatLng(-12.0901, -77.0205))
        shadowOf(Looper.getMainLooper()).idle()
        waitForText(activity, "Estación Javier Prado")

        click(activity, R.id.btn_call)
        // The call button starts a dial intent with the station's number rather than placing the
        // call.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:014221100", call.dataString)

        click(activity, R.id.btn_google)
        val directions = shadowOf(activity).nextStartedActivity
        // Directions open a maps URL that carries the station's coordinates, with its name as the
        // label.
        assertEquals("http://maps.google.com/maps?q=loc:-12.0901,-77.0205 (Estación Javier Prado)", directions.dataString)
    }

    @Test
    fun filterStations_onlySelfService() {
        val activity = stationsMap()
        click(activity, "Filtros")
        // Filters is started for a result, so its intent is peeked from that queue and the
        // activity is built by hand; returnResult later gives its result back to the main
        // activity.
        val filters = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get()
        // "Sí" keeps only self-service stations: two of the four remain, and the station at
        // -12.084, -77.035 must be one of those dropped.
        click(filters, "Sí")
        click(filters, "Filtrar")
        returnResult(filters, activity)
        waitUntil("only self-service stations") { MapsHost.map.markers.size == 2 }
        assertTrue(MapsHost.map.markers.none { it.first.position == LatLng(-12.084, -77.035) })
    }

    @Test
    fun searchAnAddress_listsTheStationsNearIt() {
        // Writes a suggestions file holding a single Miraflores address, with its coordinates.
        val addresses = File.createTempFile("addresses", ".json").apply {
            writeText("""[{"place_id":"addr-1","description":"Av. José Larco 400, Miraflores","latitude":-12.1230,"longitude":-77.0300}]""")
        }
        // Points the address lookup at this file before the app is launched.
        System.setProperty("places.addresses", addresses.path)
        val activity = stationsMap()
        click(activity, "Buscar estación")
        waitForDestination(activity, R.id.listPlacesFragment2)
        waitForText(activity, "Estación Av. Arequipa")

        val search = activity.findViewById<AutoCompleteTextView>(R.id.auto_search)
        search.setText("larco")
        // Advances the main looper by 600 ms, so work delayed after typing, such as the lookup,
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Once the single suggestion is in the adapter, the next line clicks it through
        // AutoCompleteTextView's private mPopup field, which it reaches by reflection.
        waitUntil("the suggestion") { search.adapter?.count == 1 }
        (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(search) as ListPopupWindow).performItemClick(0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_places)
        // After the address is chosen, the stations are expected in order of distance from it, so
        // the one nearest the address is in row 0.
        waitUntil("stations nearest the address first") {
            list.findViewHolderForAdapterPosition(0)?.itemView?.let { texts(it).contains("Estación Miraflores") } == true
        }
    }

    @Test
    fun stationDetail_goesToSelfService() {
        val activity = home()
        // openSelfService waits until the app has matched the default position to a station; the
        // detail then shows that station, whose code is ST-0101.
        openSelfService(activity)
        waitForDestination(activity, R.id.detailPlaceFragment)
        waitForText(activity, "Av. Javier Prado Este 1210, San Isidro")
        assertTrue(texts(activity).containsAll(listOf("Market", "Lavado de autos")))
        assertEquals("ST-0101", activity.placeSelected.code)

        click(activity, "Ir a autoservicio")
        // The gate passes on its own when the user's data is complete, and this flow then ends on
        // the terms screen.
        throughCompleteInfo(activity)
        waitForDestination(activity, R.id.termsConditionsFragment)
    }

    @Test
    fun placesOfAPromotion_listAndMap() {
        signIn()
        // The promotion is passed as JSON in an extra, and the list shows the places where it
        // applies.
        val list = launch(ListPlacesActivity::class.java) {
            putExtra("programPromotion", """{"promotion_uid":"promo-pizza","title":"2x1 en pizzas familiares"}""")
        }.get()
        waitForText(list, "Pizzería Roma - Miraflores")
        assertTrue(texts(list).contains("Estación Miraflores"))

        // The location menu item opens a map with one marker for each listed place.
        shadowOf(list).clickMenuItem(R.id.menu_location)
        val map = started(list, MapLocalsActivity::class.java)
        waitUntil("a marker per place") { MapsHost.map.markers.size == 2 }
        MapsHost.map.tap(title = "Estación Miraflores")
        // Item 1 of the chooser dialog starts a waze URL for the tapped place's coordinates.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("waze://?ll=-12.1245,-77.0275&&z=10", shadowOf(map).nextStartedActivity.dataString)
    }

    @Test
    fun singlePlaceMap_withDirections() {
        signIn()
        val map = launch(MapActivity::class.java) {
            // The coordinates arrive as strings, and the screen must place the marker and centre
            // the camera on them.
            putExtra("place", """{"uid":"pl-miraflores","name":"Estación Miraflores","location":{"latitude":"-12.1245","longitude":"-77.0275"}}""")
        }.get()
        waitUntil("the place's marker") { MapsHost.map.markers.singleOrNull()?.first?.title == "Estación Miraflores" }
        assertEquals(LatLng(-12.1245, -77.0275), MapsHost.map.camera.target)
        shadowOf(map).clickMenuItem(R.id.menu_direction)
        // Item 0 of the dialog starts driving directions to the place.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("http://maps.google.com/maps?daddr=-12.1245,-77.0275&mode=driving", shadowOf(map).nextStartedActivity.dataString)
    }
}
