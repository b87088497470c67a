/*
 * Coroutine body that fetches the user's details through the complete-info view model's user
 * repository. The repository call takes authorization first and mnemonic second, which is the
 * reverse of this constructor's order.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.UserRepsol
import kotlinx.coroutines.CoroutineScope

/** Recupera la información del usuario de Repsol */
internal class CompleteInfoViewModelGetUserRepsolRequest(
    private val viewModel: CompleteInfoViewModel,
    private val mnemonic: String,
    private val authorization: String
) : suspend (CoroutineScope) -> OperationResult<UserRepsol> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<UserRepsol> {
        return viewModel.userRepository.getUserRepsol(authorization, mnemonic)
    }
}
