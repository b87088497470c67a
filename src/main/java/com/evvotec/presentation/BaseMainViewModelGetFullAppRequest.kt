/*
 * Suspend function object that forwards resourceId to the model's appRepository.retrieveAppFull
 * and returns its result unchanged; the scope argument goes unused.
 */
package com.evvotec.presentation

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.App
import kotlinx.coroutines.CoroutineScope

internal class BaseMainViewModelGetFullAppRequest(
    private val model: BaseMainViewModel,
    private val resourceId: String,
) : suspend (CoroutineScope) -> OperationResult<App> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<App> {
        return model.appRepository.retrieveAppFull(resourceId)
    }
}
