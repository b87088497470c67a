/*
 * Reports for one supply number whether that supply is available.
 */
package com.evvotec.data.handlers

data class SupplyAvailabilityResponse(
    val supply: Int,
    val is_available: Boolean,
)
