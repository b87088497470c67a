/*
 * Holds a list of points with a count, optional next and previous strings, and a results list that
 * may be null.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Point

import java.util.ArrayList

class ListResponsePoints {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<Point>? = null
}
