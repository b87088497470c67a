/*
 * Coroutine body that sends the token and client string, in constructor order, to the user
 * repository's updateUserRepsol through the complete-info view model, and returns its
 * ResponseUidRepsol-typed result unchanged.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.ResponseUidRepsol
import kotlinx.coroutines.CoroutineScope

/** Actualiza la información del cliente con Repsol */
internal class CompleteInfoViewModelUpdateClientRepsolRequest(
    private val viewModel: CompleteInfoViewModel,
    private val token: String,
    private val client: String
) : suspend (CoroutineScope) -> OperationResult<ResponseUidRepsol> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ResponseUidRepsol> {
        return viewModel.userRepository.updateUserRepsol(token, client)
    }
}
