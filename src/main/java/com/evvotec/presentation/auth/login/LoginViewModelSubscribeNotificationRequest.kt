/*
 * Suspend function object that registers DeviceToken for notifications under the session token id,
 * wrapping it in a DeviceRequest; its result type is widened to OperationResult<*>.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

internal class LoginViewModelSubscribeNotificationRequest(
    private val viewModel: LoginViewModel,
    private val id: String,
    private val DeviceToken: String
) : suspend (CoroutineScope) -> OperationResult<*> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<*> {
        return viewModel.userRepository.subscribeNotifications(id, DeviceRequest(DeviceToken))
    }
}
