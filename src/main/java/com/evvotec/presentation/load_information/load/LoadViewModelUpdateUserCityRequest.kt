/*
 * Holds the token and Account from construction and returns the result of updateUser unchanged,
 * the same repository call that complete-info's update uses. Which fields change depends wholly on
 * the Account passed in.
 */
package com.evvotec.presentation.load_information.load

import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

// Coroutine body that sends the updated account to the user repository.
internal class LoadViewModelUpdateUserCityRequest(
  private val viewModel: LoadViewModel,
  private val token: String,
  private val request: Account
) : suspend (CoroutineScope) -> OperationResultObject<UserBederr, ErrorAccount> {
  override suspend fun invoke(scope: CoroutineScope): OperationResultObject<UserBederr, ErrorAccount> =
      viewModel.userRepository.updateUser(token, request)
}
