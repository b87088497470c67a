/*
 * Runs the view model's app repository lookup as a suspend function of a coroutine scope; the
 * scope argument is not used, and the repository's OperationResult is returned as is.
 */
package com.evvotec.presentation.load_information.load

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.App
import kotlinx.coroutines.CoroutineScope

// Coroutine body that retrieves the app configuration.
internal class LoadViewModelVerifyAppRequest(
  private val viewModel: LoadViewModel
) : suspend (CoroutineScope) -> OperationResult<App> {
  override suspend fun invoke(scope: CoroutineScope): OperationResult<App> =
      viewModel.appRepository.retrieveApp()
}
