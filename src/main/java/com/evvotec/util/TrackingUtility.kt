/*
 * Location and permission helpers plus shared constants for location updates and service actions.
 * getArrayPermissions picks the permissions to request by Android version, verifyPermissions
 * narrows them to those not yet granted, and hasLocationPermissions reads that result for the two
 * location permissions. distanceTo measures the distance between two map coordinates.
 */
package com.evvotec.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng

object TrackingUtility {

    const val DISTANCE_FOR_SEARCH = 5000
    const val DISTANCE_TO_PLACE = 50
    const val DISTANCE_LOCATION_INTERVAL = 300f
    const val LOCATION_UPDATE_INTERVAL = 30000L
    const val FASTEST_LOCATION_INTERVAL = 30000L
    const val MIN_DISTANCE_CHANGE_FOR_UPDATES = 1.5
    const val MIN_TIME_UPDATES: Long = 1000 * 5 // 5 segundos

    val LAT_LNG_DEFAULT = LatLng(-12.073434, -77.055880)

    const val REQUEST_LOCATION_PERMISSION = 0
    const val PERMISSION_SETTINGS = Activity.RESULT_FIRST_USER

    const val ACTION_START_OR_RESUME_SERVICE = "ACTION_START_OR_RESUME_SERVICE"
    const val ACTION_PAUSE_SERVICE = "ACTION_PAUSE_SERVICE"
    const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"

    fun getArrayPermissions(): MutableList<String> {
        val permissions: MutableList<String>
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so it is
        // requested only there. Older versions get location and camera only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = ArrayList(
                listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            )
        } else {
            permissions = ArrayList(
                listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA
                )
            )
        }
        return permissions
    }

    fun hasLocationPermissions(context: Context): Boolean {
        // True when neither fine nor coarse location is among the denied permissions. Camera or
        // notification denials do not affect the result.
        return verifyPermissions(context).none {
            it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION
        }
    }

    /**
     * Returns the requested permissions that are still not granted, in getArrayPermissions order.
     * An empty array means every one is granted.
     */
    fun verifyPermissions(context: Context): Array<String> {
        val listFinal = ArrayList<String>()
        for (perm in getArrayPermissions()) {
            val res = ContextCompat.checkSelfPermission(context, perm)
            if (res != PackageManager.PERMISSION_GRANTED) {
                listFinal.add(perm)
            }
        }

        return listFinal.toTypedArray()
    }

    fun distanceTo(location1: LatLng, location2: LatLng): Float {
        // Location objects are built only to reuse Location.distanceTo, which returns the distance
        // in meters.
        val loc1 = Location("")
        loc1.latitude = location1.latitude
        loc1.longitude = location1.longitude
        val loc2 = Location("")
        loc2.latitude = location2.latitude
        loc2.longitude = location2.longitude
        return loc1.distanceTo(loc2)
    }

}
