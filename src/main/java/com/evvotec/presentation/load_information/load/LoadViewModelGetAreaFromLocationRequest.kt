package com.evvotec.presentation.load_information.load

import com.evvotec.data.handlers.LocationRequest
import com.evvotec.data.handlers.LocationResponse
import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

// Coroutine body that asks the app repository for the area of a location.
internal class LoadViewModelGetAreaFromLocationRequest(
  private val viewModel: LoadViewModel,
  private val token: String,
  private val request: LocationRequest
) : suspend (CoroutineScope) -> OperationResult<LocationResponse> {
  override suspend fun invoke(scope: CoroutineScope): OperationResult<LocationResponse> =
      viewModel.appRepository.getArea(token, request)
}
