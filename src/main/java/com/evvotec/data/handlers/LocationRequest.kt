/*
 * Wraps one LocationData under the field name location, which is required and never null.
 */
package com.evvotec.data.handlers

data class LocationRequest(
    val location: LocationData
)
