/*
 * Holds a list of places with a count, optional next and previous strings, and a results list that
 * may be null.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Place

import java.util.ArrayList

class ListResponsePlaces {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<Place>? = null
}
