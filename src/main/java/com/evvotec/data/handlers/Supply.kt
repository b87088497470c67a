/*
 * Wraps a single supply number; SupplyAvailabilityRequest carries a list of these.
 */
package com.evvotec.data.handlers

data class Supply(val supply: Int)
