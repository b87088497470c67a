/*
 * Coroutine body that subscribes the device to notifications. It wraps the device token in a
 * DeviceRequest and sends it, together with the token, through the register view model's user
 * repository.
 */
package com.evvotec.presentation.auth.register

import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.OperationResult

import kotlinx.coroutines.CoroutineScope

internal class RegisterViewModelSubscribeNotificationRequest(
    private val model: RegisterViewModel,
    private val token: String,
    private val deviceToken: String
) : suspend (CoroutineScope) -> OperationResult<*> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<*> =
        model.userRepository.subscribeNotifications(
            token,
            DeviceRequest(deviceToken)
        )
}
