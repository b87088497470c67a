/*
 * Suspend function object that fetches the user through retrieveUser, which sends resourceId as
 * the session token in the "Token …" header; scope is unused.
 */
package com.evvotec.presentation

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

internal class BaseMainViewModelUpdateUserRequest(
    private val model: BaseMainViewModel,
    private val resourceId: String,
) : suspend (CoroutineScope) -> OperationResult<UserBederr> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<UserBederr> {
        return model.userRepository.retrieveUser(resourceId)
    }
}
