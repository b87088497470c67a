/*
 * Fetches places through the view model's repository as a suspend function of a coroutine scope.
 * The session's user token and the app's company uid are read at call time, each sent as an empty
 * string when absent, and params pass through unchanged.
 */
package com.evvotec.presentation.places

import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.Place
import kotlinx.coroutines.CoroutineScope

internal class PlacesViewModelGetPlacesV2Request(
    private val viewModel: PlacesViewModel,
    private val params: Map<String, String>
) : suspend (CoroutineScope) -> OperationResult<ListResponse<Place>> {

    override suspend fun invoke(scope: CoroutineScope): OperationResult<ListResponse<Place>> =
        viewModel.repository.getPlaces(
            viewModel.sessionManager.userToken ?: "",
            viewModel.sessionManager.app?.company?.uid ?: "",
            params
        )
}
