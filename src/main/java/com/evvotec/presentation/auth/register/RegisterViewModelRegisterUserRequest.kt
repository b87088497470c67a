/*
 * Coroutine body that registers a new user by handing the account to the register view model's
 * user repository. The result it returns carries either a user token or an account error object.
 */
package com.evvotec.presentation.auth.register

import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserToken

import kotlinx.coroutines.CoroutineScope

/**
 * Register user
 */
internal class RegisterViewModelRegisterUserRequest(
    private val model: RegisterViewModel,
    private val account: Account
) : suspend (CoroutineScope) -> OperationResultObject<UserToken, ErrorAccount> {
    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserToken, ErrorAccount> =
        model.userRepository.registerUser(account)
}
