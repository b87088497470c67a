/*
 * Suspend function object that runs the repository login with the stored Login. Failures come back
 * as ErrorLogin results rather than exceptions, and scope is unused.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserToken
import kotlinx.coroutines.CoroutineScope

internal class LoginViewModelLoginUserRequest(
    private val viewModel: LoginViewModel,
    private val login: Login
) : suspend (CoroutineScope) -> OperationResultObject<UserToken, ErrorLogin> {
    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserToken, ErrorLogin> {
        return viewModel.userRepository.login(login)
    }
}
