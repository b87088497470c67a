/*
 * Suspend function object that runs the repository's Facebook login with the data given at
 * construction. Like loginFacebook, it returns errors as results rather than throwing, and it
 * ignores scope.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.ErrorLoginFacebook
import com.evvotec.data.handlers.LoginFacebookData
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserToken
import kotlinx.coroutines.CoroutineScope

internal class LoginViewModelLoginFacebookRequest(
    private val viewModel: LoginViewModel,
    private val data: LoginFacebookData
) : suspend (CoroutineScope) -> OperationResultObject<UserToken, ErrorLoginFacebook> {
    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserToken, ErrorLoginFacebook> {
        return viewModel.userRepository.loginFacebook(data)
    }
}
