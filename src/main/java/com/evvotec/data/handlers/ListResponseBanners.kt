/*
 * Same paged shape as ListResponse, but results hold Advert items.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Advert

class ListResponseBanners {
    var count: Int = 0
    var next: String?= null
    var previous: String?= null
    var results: ArrayList<Advert>? = null
}
