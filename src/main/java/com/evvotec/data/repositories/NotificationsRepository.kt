/*
 * Wraps the notification endpoints of ApiService in suspending calls that turn every outcome into
 * an OperationResult. Each method builds a new service through ApiController and sends the app
 * header and the user's token prefixed with "Token ". It returns Success with the parsed body only
 * when the HTTP call succeeded and a body is present. Other responses become an Error built by
 * customErrorUser from the status code and raw error bytes, and any thrown exception yields a
 * fixed message.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Notification

class NotificationsRepository {
    /**
     * Fetches one page of notifications; page is forwarded unchanged, so its numbering is whatever
     * the server uses.
     */
    suspend fun getNotifications(
        token: String,
        page: Int
    ): OperationResult<ListResponse<Notification>> {
        return try {
            val apiService = ApiController.createService(ApiService::class.java)
            val operationResponse = apiService.rxGetNotifications(
                "YOUR_APP_HEADER",
                "Token $token",
                page
            )
            // A 2xx reply with an empty body also takes the error branch, so customErrorUser gets,
            // for example, status 200 with null error bytes.
            if (operationResponse.isSuccessful && operationResponse.body() != null) {
                OperationResult.Success(operationResponse.body()!!)
            } else {
                OperationResult.Error(
                    customErrorUser(
                        null,
                        statusCode = operationResponse.code(),
                        responseBody = operationResponse.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
            // Network failures, parsing errors and any other exception end here, so callers only
            // ever get a result, never an exception.
            OperationResult.Error("Sucedió un error inesperado al traer las notificaciones")
        }
    }

    /**
     * Follows the same flow as getNotifications, for a single notification looked up by its uid.
     */
    suspend fun getNotification(
        token: String,
        notificationUid: String
    ): OperationResult<Notification> {
        return try {
            val apiService = ApiController.createService(ApiService::class.java)
            val operationResponse = apiService.rxGetDetailNotification(
                "YOUR_APP_HEADER", "Token $token", notificationUid
            )
            if (operationResponse.isSuccessful && operationResponse.body() != null) {
                OperationResult.Success(operationResponse.body()!!)
            } else {
                OperationResult.Error(
                    customErrorUser(
                        null,
                        statusCode = operationResponse.code(),
                        responseBody = operationResponse.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer la notificación")
        }
    }
}
