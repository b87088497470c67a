/*
 * Fetches raffles through the view model's raffle repository as a suspend function of a coroutine
 * scope. It reads the session token and the default benefit program's uid at call time and sends
 * an empty string for either when missing.
 */
package com.evvotec.presentation.places

import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.Raffle
import kotlinx.coroutines.CoroutineScope

internal class PlacesViewModelGetRafflesRequest(
    private val viewModel: PlacesViewModel
) : suspend (CoroutineScope) -> OperationResult<ListResponse<Raffle>> {

    override suspend fun invoke(scope: CoroutineScope): OperationResult<ListResponse<Raffle>> =
        viewModel.repositoryRaffle.getRaffles(
            viewModel.sessionManager.userToken ?: "",
            viewModel.sessionManager.getDefaultBenefitProgram()?.uid ?: ""
        )
}
