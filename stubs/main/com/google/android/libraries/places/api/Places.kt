// Stands in for Google Places SDK's entry point (com.google.android.libraries.places, not served: only 6.x exists and it
// needs Kotlin 2). Places autocomplete is a host service that can't run here; the client below answers from a list of
// addresses given by a setting (system property "places.addresses": a JSON file [{"place_id","description","latitude","longitude"}]).
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(initialized) { "Places must be initialized first." }
        return PlacesClient()
    }
}
