/*
 * Holds a list of notifications with a total count, optional next and previous strings, and a
 * results list that may be null.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Notification

import java.util.ArrayList

class ListResponseNotifications {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<Notification>? = null
}
