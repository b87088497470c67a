/*
 * Coroutine body that passes the given URL to the user repository's subscribeUserRepsol through
 * the complete-info view model, and returns its result, typed as ResponseUidRepsol, unchanged.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.ResponseUidRepsol
import kotlinx.coroutines.CoroutineScope

/** Suscribe a un usuario a Repsol */
internal class CompleteInfoViewModelSubscribeUserRepsolRequest(
    private val viewModel: CompleteInfoViewModel,
    private val urlActual: String
) : suspend (CoroutineScope) -> OperationResult<ResponseUidRepsol> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ResponseUidRepsol> {
        return viewModel.userRepository.subscribeUserRepsol(urlActual)
    }
}
