/*
 * Sends the given account data to the user repository's updateUser under the given user id, run as
 * a suspend function of a coroutine scope. The result carries either a UserBederr or an
 * ErrorAccount.
 */
package com.evvotec.presentation.user.profile

import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelUpdatePasswordRequest(
    private val model: ProfileViewModel,
    private val userId: String,
    private val account: Account
) : suspend (CoroutineScope) -> OperationResultObject<UserBederr, ErrorAccount> {

    override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserBederr, ErrorAccount> =
        model.userRepository.updateUser(userId, account)
}
