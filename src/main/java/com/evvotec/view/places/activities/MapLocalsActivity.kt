/*
 * Shows a list of places, passed in as a JSON array string extra, both as Azure markers on a
 * Google Map and as a horizontal card list, and offers call and navigation actions for each place.
 * onCreate decodes the extra into placesList, themes the toolbar, builds the adapter and asks for
 * the map asynchronously. Marker clicks, adapter item callbacks and the map are all wired to the
 * same placesList. Both a marker click and an adapter callback lead to showMenuRoot, which opens
 * Google Maps or Waze for the chosen place.
 */
package com.evvotec.view.places.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Place
import com.evvotec.util.SessionManager
import com.evvotec.view.places.adapters.PlaceAdapter

class MapLocalsActivity : BaseActivity(), OnMapReadyCallback {

    private var place: Place? = null

    private var placesList: ArrayList<Place>? = null

    internal var adapter: PlaceAdapter? = null

    /**
     * Opens the dialer pre-filled with the place's number rather than placing the call. A place
     * with an empty tel is ignored.
     */
    fun doCall(place: Place) {
        if (place.tel.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", place.tel, null))
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        placesList = ArrayList()

        // A missing extra becomes an empty string, so the list stays empty and the map gets no
        // markers.
        val placesString = intent.getStringExtra("places") ?: ""
        if (placesString.isNotEmpty()) {
            val gson = Gson()
            val jsonArray = gson.fromJson(placesString, JsonArray::class.java)
            // Each array element is decoded on its own into a Place and appended in order. The
            // adapter and the markers both rely on this order.
            for (i in 0 until jsonArray.size()) {
                placesList?.add(gson.fromJson(jsonArray.get(i), Place::class.java))
            }
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Mapa"

        val benefitProgram = SessionManager(this).defaultBenefitProgram
        // safeColor is taken as six hex digits with full alpha added, so "1A2B3C" becomes
        // "#FF1A2B3C". An absent or empty value falls back to the primary colour.
        if (benefitProgram?.safeColor.isNullOrEmpty()) {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
        } else {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                Color.parseColor("#FF${benefitProgram?.safeColor}")
            )
        }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        // onMapReady runs later, once the fragment's map exists, and reads the placesList filled
        // above.
        mapFragment?.getMapAsync(this)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_places).layoutManager = layoutManager

        // Both callbacks receive the tapped Place. The first dials it and the second opens the
        // navigation menu.
        adapter = PlaceAdapter(
            placesList ?: arrayListOf(),
            false,
            { doCall(it) },
            { showMenuRoot(it) },
        )

        findViewById<RecyclerView>(R.id.rv_places).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_places).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_places).setHasFixedSize(false)
    }

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.setAllGesturesEnabled(true)
        map.uiSettings.isZoomControlsEnabled = false

        if (placesList != null) {
            // Markers are matched to places by comparing the marker title with place names. Every
            // place sharing that name opens its own dialog. Returning false keeps the map's
            // default click behaviour.
            map.setOnMarkerClickListener { marker ->
                marker.showInfoWindow()
                placesList.orEmpty().forEachIndexed { index, element ->
                    if (element.name == marker.title) {
                        place = placesList?.get(index)!!
                        showMenuRoot(placesList?.get(index)!!)
                    }
                }
                false
            }

            var place: Place? = null
            if ((placesList?.size ?: 0) > 0) {
                place = placesList!![0]
            }

            // The camera is centred on the last place that got a marker
            var lastPlace: Place? = null
            (placesList ?: arrayListOf()).forEach { element ->
                lastPlace = element
                // A place without a location is placed at 0.0, 0.0.
                val marker = MarkerOptions()
                map.addMarker(
                    marker.position(
                        LatLng(
                            element.location?.latitude?.toDouble() ?: 0.0,
                            element.location?.longitude?.toDouble() ?: 0.0
                        )
                    ).title(element.name)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                )
            }

            // The camera moves only when the list has at least one place, at zoom 13.
            if (place != null) {
                val cameraPosition = CameraPosition.Builder()
                map.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        cameraPosition.target(
                            LatLng(
                                lastPlace?.location?.latitude?.toDouble() ?: 0.0,
                                lastPlace?.location?.longitude?.toDouble() ?: 0.0,
                            )
                        ).zoom(13f).build()
                    )
                )
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun showMenuRoot(place: Place) {

        val builder = AlertDialog.Builder(this)

        // Option index 0 opens Google Maps. Any other index opens Waze.
        builder.setItems(R.array.map_options) { _, which ->
            if (which == 0) {

                // Coordinates are used both as the map centre and as the query, with the name in
                // parentheses as the label. For latitude 1.5, longitude 2.5 and name Shop, this
                // gives "geo:1.5,2.5?q=1.5,2.5(Shop)".
                val uri =
                    Uri.parse(
                        "geo:"
                                + place.location?.latitude + ','
                                + place.location?.longitude + "?q="
                                + place.location?.latitude + ','
                                + place.location?.longitude + '('
                                + place.name + ')'
                    )

                val mapIntent = Intent(Intent.ACTION_VIEW, uri)

                mapIntent.setPackage("com.google.android.apps.maps")

                // Without an app that handles this intent, nothing is launched.
                if (mapIntent.resolveActivity(packageManager) != null) {
                    startActivity(mapIntent)
                }

            } else {
                // Any exception here, whether from parsing a missing coordinate or from having no
                // app for the waze scheme, leads to the catch branch.
                try {
                    // Launch Waze at the place's coordinates
                    val url = "waze://?ll=${(place.location?.latitude ?: "").toDouble()}" +
                            ",${(place.location?.longitude ?: "").toDouble()}&&z=10"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (ex: Exception) {
                    // If Waze cannot be launched, open it in Google Play
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                    startActivity(intent)
                }

            }
        }
        builder.create().show()
    }
}
