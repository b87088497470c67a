/*
 * Suspend function object that loads the user, sending id as the session token, and returns either
 * the user or retrieveUser's error message.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

internal class LoginViewModelOpenSessionRequest(
    private val viewModel: LoginViewModel,
    private val id: String
) : suspend (CoroutineScope) -> OperationResult<UserBederr> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<UserBederr> {
        return viewModel.userRepository.retrieveUser(id)
    }
}
