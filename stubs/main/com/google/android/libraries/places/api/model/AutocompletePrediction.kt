// Stands in for the Places SDK's AutocompletePrediction (see api/Places.kt): a suggested address.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle

class AutocompletePrediction(val placeId: String, private val fullText: String) {
    fun getFullText(matchStyle: CharacterStyle?): SpannableString = SpannableString(fullText)
}
