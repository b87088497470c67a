// Stands in for the Places SDK's FindAutocompletePredictionsRequest (see api/Places.kt).
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompleteSessionToken

class FindAutocompletePredictionsRequest private constructor(val query: String, val countries: List<String>) {

    class Builder {
        private var query = ""
        private var countries = listOf<String>()

        /**
         * Origin, types and session token are ignored here; the Places SDK sends them with the
         * request.
         */
        fun setOrigin(origin: LatLng?) = this
        fun setCountries(vararg countries: String) = apply { this.countries = countries.toList() }
        fun setTypesFilter(types: List<String>) = this
        fun setSessionToken(token: AutocompleteSessionToken?) = this
        fun setQuery(query: String?) = apply { this.query = query ?: "" }
        fun build() = FindAutocompletePredictionsRequest(query, countries)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
