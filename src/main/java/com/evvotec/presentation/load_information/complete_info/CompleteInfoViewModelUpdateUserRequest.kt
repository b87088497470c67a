/*
 * Coroutine body that sends the account and token to the user repository's updateUser through the
 * complete-info view model. The result holds either the updated user or an account error; the load
 * screen's city update uses the same call.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

/** Actualiza la información del usuario */
internal class CompleteInfoViewModelUpdateUserRequest(
    private val viewModel: CompleteInfoViewModel,
    private val token: String,
    private val account: Account
) : suspend (CoroutineScope) -> OperationResultObject<UserBederr, ErrorAccount> {
    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserBederr, ErrorAccount> {
        return viewModel.userRepository.updateUser(token, account)
    }
}
