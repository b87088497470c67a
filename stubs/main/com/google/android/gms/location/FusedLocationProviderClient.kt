// Stands in for Google Play services' FusedLocationProviderClient (play-services-location), a host service that can't
// run here: the last location is the newest last-known fix of the device's own LocationManager providers, or null.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(private val context: Context) {

    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Tasks.forResult(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }
}
