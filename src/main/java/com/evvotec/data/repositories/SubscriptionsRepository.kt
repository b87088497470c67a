/*
 * Wraps three subscription API calls (cancel, fetch one, list) and turns each HTTP response into
 * an OperationResult. Each method builds a new service through ApiController and sends the key
 * plus a "Token <token>" authorization value. A successful response with a body becomes Success.
 * An unsuccessful one becomes an Error that customErrorUser builds from the status code and the
 * raw error body bytes. Anything else, including a thrown exception or a successful empty body,
 * ends in the same fixed generic Error message.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.Subscription
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.data.handlers.customErrorUser

class SubscriptionsRepository {

    /**
     * Sends a status change to "canceled_by_user" instead of a delete. The response body is only
     * checked for presence and never returned, so success carries null.
     */
    suspend fun cancelSubscription(token: String, uidSubscription: String): OperationResult<Void> {
        try {
            val data = mapOf("status" to "canceled_by_user")
            val api = ApiController.createService(ApiService::class.java)
            val response =
                api.rxCancelSubscription("YOUR_API_KEY", "Token $token", uidSubscription, data)
            // A 2xx reply with a null body matches neither branch, so it falls through to the
            // generic error at the end.
            if (response.isSuccessful && response.body() != null) {
                response.body()?.let {
                    return OperationResult.Success(null)
                }
            } else {
                return OperationResult.Error(
                    customErrorUser(
                        statusCode = response.code(),
                        responseBody = response.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
        }
        // Reached only when the call throws, since the catch is empty, or when a successful
        // response has no body.
        return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
    }

    suspend fun getSubscription(token: String, uidSubscription: String): OperationResult<Subscription> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val response =
                api.rxGetSubscription("YOUR_API_KEY", "Token $token", uidSubscription)
            // The body is required here, because the Success value is the parsed Subscription
            // itself.
            if (response.isSuccessful && response.body() != null) {
                response.body()?.let {
                    return OperationResult.Success(it)
                }
            } else {
                return OperationResult.Error(
                    customErrorUser(
                        statusCode = response.code(),
                        responseBody = response.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
        }
        return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
    }

    suspend fun getSubscriptions(
        token: String,
        params: Map<String, String>? = null
    ): OperationResult<ListResponse<SubscriptionResume>> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val response =
                api.rxGetSubscriptions("YOUR_API_KEY", "Token $token", params ?: emptyMap())
            if (response.isSuccessful && response.body() != null) {
                response.body()?.let {
                    return OperationResult.Success(it)
                }
            } else {
                return OperationResult.Error(
                    customErrorUser(
                        statusCode = response.code(),
                        responseBody = response.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
        }
        // Same fixed message as the other two methods, so callers cannot tell which call failed
        // from this text alone.
        return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
    }

}
