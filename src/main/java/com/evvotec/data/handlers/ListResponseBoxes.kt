/*
 * Same paged shape as ListResponse, but results hold Box items.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Box

class ListResponseBoxes {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<Box>? = null
}
