/*
 * Coroutine body, run by its caller inside a coroutine scope, that passes the login data to the
 * login view model's user repository for affiliate validation and returns that result unchanged.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.Affiliation
import kotlinx.coroutines.CoroutineScope

internal class LoginViewModelValidateUserRequest(
    private val viewModel: LoginViewModel,
    private val login: Login
) : suspend (CoroutineScope) -> OperationResultObject<Affiliation, String> {
    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<Affiliation, String> {
        return viewModel.userRepository.validateAffiliate(login)
    }
}
