// Stands in for the Places SDK's PlacesClient (see api/Places.kt): autocomplete matches the query against the
// descriptions of the addresses of the setting (every word must occur, accents and case ignored); fetching a place
// gives that address's coordinates. An unknown place id fails the task, as the service answers NOT_FOUND.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.gson.JsonParser
import java.io.File
import java.text.Normalizer

class PlacesClient internal constructor() {

    private class Address(val id: String, val description: String, val latLng: LatLng)

    private fun addresses(): List<Address> {
        val file = System.getProperty("places.addresses")?.let { File(it) }?.takeIf { it.isFile } ?: return emptyList()
        return JsonParser.parseString(file.readText()).asJsonArray.map {
            val o = it.asJsonObject
            Address(o.get("place_id").asString, o.get("description").asString,
                LatLng(o.get("latitude").asDouble, o.get("longitude").asDouble))
        }
    }

    private fun String.plain() =
        Normalizer.normalize(lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val words = request.query.plain().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = addresses().filter { a -> words.isNotEmpty() && words.all { a.description.plain().contains(it) } }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.description) }))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val address = addresses().firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(IllegalArgumentException("NOT_FOUND: ${request.placeId}"))
        return Tasks.forResult(FetchPlaceResponse(Place(address.id, address.latLng)))
    }
}
