/*
 * Place id and address for a redemption; as a plain class it has no generated equals or copy.
 */
package com.evvotec.models

class PlaceRedemption (
    var uid: String? = "",
    var address: String? = ""
)
