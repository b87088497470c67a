/*
 * Shows a single place on a map and offers driving directions to it. onCreate decodes the place
 * from a JSON intent extra, titles and colors the toolbar, and requests the map asynchronously.
 * When the map is ready, onMapReady adds a marker and centers the camera at zoom 13. The direction
 * menu item opens a two-option chooser, and its listener builds a navigation intent from the same
 * coordinates.
 */
package com.evvotec.view.places.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Place
import com.evvotec.util.SessionManager

class MapActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Null when the "place" extra is missing. In that case the title falls back to "Mapa" and
     * onMapReady draws nothing.
     */
    private var place: Place? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        val placeJson = intent.getStringExtra("place")
        place = Gson().fromJson(placeJson, Place::class.java)

        val toolbar = findViewById<Toolbar>(com.repsol.repsolyou.R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let {
           it.title = if (place != null) place?.name else "Mapa"
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        val sessionManager = SessionManager(this)
        val benefitProgram : BenefitProgram? = sessionManager.getDefaultBenefitProgram()

        // Adds an FF alpha prefix to the six-digit program color, so "1A2B3C" becomes "#FF1A2B3C",
        // an opaque ARGB string for Color.parseColor.
        var colorBp = "#FF${benefitProgram?.getSafeColor()}"

        // Uses the program color only when a program exists and its color is non-empty. Otherwise
        // it uses the app's primary color resource.
        var color : Int = if (benefitProgram != null && !TextUtils.isEmpty(benefitProgram?.getSafeColor())) {
            Color.parseColor(colorBp)
        } else {
            ContextCompat.getColor(this, R.color.primary)
        }

        toolbar.setBackgroundColor(color)

        // getMapAsync calls onMapReady later, and by then place has already been set above.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_map, menu)
        return true
    }

    override fun onMapReady(map: GoogleMap) {
        place?.let {
            val latitude = it.location?.latitude?.toDouble() ?: return
            val longitude = it.location?.longitude?.toDouble() ?: return
            val lng = LatLng(latitude, longitude)
            val markerOptions = MarkerOptions().position(lng)
            map.addMarker(markerOptions.title(it.name))
            map.moveCamera(CameraUpdateFactory.newLatLng(lng))
            // The second camera move keeps the same target and sets zoom 13, replacing the default
            // zoom from the first move.
            val cameraPosition = CameraPosition.Builder()
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.target(LatLng(latitude, longitude)).zoom(13f).build()))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_direction) {
            val builder = AlertDialog.Builder(this)
            // The entries of map_options are passed to mDialogListener by position as `which`.
            builder.setItems(R.array.map_options, mDialogListener)

            val dialog = builder.create()
            dialog.show()
        }
        // Always returns the superclass result, so other items, including home, still get the base
        // handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Index 0 opens a web maps URL with the place as destination in driving mode. Any other index
     * tries the navigation app's deep link with navigate=yes.
     */
    var mDialogListener = DialogInterface.OnClickListener { dialog, which ->
        val latitude = place?.location?.latitude?.toDouble() ?: return@OnClickListener
        val longitude = place?.location?.longitude?.toDouble() ?: return@OnClickListener
        if (which == 0) {
            val uri = "http://maps.google.com/maps?daddr=" + latitude + "," +
            longitude + "&mode=driving"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                val wazeURL = "waze://?ll=" + latitude + "," + longitude + "&navigate=yes"
                intent.data = Uri.parse(wazeURL)
                startActivity(intent)
            } catch (e: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                startActivity(intent)
            }

        }
    }

}
