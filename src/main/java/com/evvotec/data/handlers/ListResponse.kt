/*
 * Generic paged result: total count, optional next and previous references, results.
 */
package com.evvotec.data.handlers

class ListResponse<T> {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<T>? = null
}
