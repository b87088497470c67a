/*
 * Holds the token from construction and, when invoked in the caller's coroutine, returns the
 * result of retrieveUser typed as UserBederr, with no mapping or error handling of its own.
 */
package com.evvotec.presentation.load_information.load

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.UserBederr
import kotlinx.coroutines.CoroutineScope

// Coroutine body that retrieves the user from the user repository.
internal class LoadViewModelGetUserDataRequest(
  private val viewModel: LoadViewModel,
  private val token: String
) : suspend (CoroutineScope) -> OperationResult<UserBederr> {
  override suspend fun invoke(scope: CoroutineScope): OperationResult<UserBederr> =
      viewModel.userRepository.retrieveUser(token)
}
