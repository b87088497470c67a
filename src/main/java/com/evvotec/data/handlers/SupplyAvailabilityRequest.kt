/*
 * Pairs a station code with the list of supplies whose availability is being checked.
 */
package com.evvotec.data.handlers

data class SupplyAvailabilityRequest(
    val station_code: String,
    val supplies: List<Supply>
)
