/*
 * Suspend function object that deletes the account of the stored session token; a missing token is
 * passed on as an empty string rather than stopped here.
 */
package com.evvotec.presentation

import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

internal class BaseMainViewModelDeleteAccountRequest(
    private val model: BaseMainViewModel,
) : suspend (CoroutineScope) -> OperationResult<Boolean> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<Boolean> {
        return model.userRepository.deleteAccount(model.sessionManager.getUserToken() ?: "")
    }
}
