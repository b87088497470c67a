// Stands in for Google Play services' LocationServices (play-services-location), a host service that can't run here:
// it hands out the fused location client below, which reads the device's own LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient(context)
}
