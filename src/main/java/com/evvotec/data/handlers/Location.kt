/*
 * Value type holding a latitude and longitude as doubles, compared by value.
 */
package com.evvotec.data.handlers

data class Location(
    val latitude: Double,
    val longitude: Double
)
