/*
 * Asks the repository which of the given supplies are available at one station, sending the
 * supplier as station_code along with the session token.
 */
package com.evvotec.presentation.autoservice

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.Supply
import com.evvotec.data.handlers.SupplyAvailabilityRequest

suspend fun AutoserviceViewModel.loadSupplierAvailability(
    supplier: String,
    supplies: List<Supply>
): OperationResult<List<Int>> {
    // The request and token are passed by name, so they can go in a different order from the other
    // repository calls in this package.
    return repository.getSupplierAvailability(
        request = SupplyAvailabilityRequest(
            station_code = supplier,
            supplies = supplies
        ), token = sessionManager.getUserToken() ?: ""
    )
}
