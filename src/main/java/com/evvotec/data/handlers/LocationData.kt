/*
 * Carries a position as longitude and latitude strings, with longitude declared first.
 */
package com.evvotec.data.handlers

data class LocationData(
    val longitude:String,
    val latitude:String
)
