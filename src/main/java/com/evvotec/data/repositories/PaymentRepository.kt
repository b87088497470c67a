/*
 * Registers a QR purchase by sending the request map as the body. On success it returns the
 * QRPurchaseResponse, and on failure it returns the server's "detail" text.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.QRPurchaseResponse
import org.json.JSONObject

class PaymentRepository {
    suspend fun rxRegisterPurchaseQr(token: String, request: Map<String, Any>): OperationResult<QRPurchaseResponse> {
        return try {
            val apiService = ApiController.createService(ApiService::class.java)
            val operationResponse = apiService.rxRegisterPurchaseQr(
                apiKey = "YOUR_APP_HEADER",
                token = "Token $token",
                body = request
            )
            // Success is chosen on the status alone, so a 2xx reply without a body yields Success
            // carrying null.
            if (operationResponse.isSuccessful) {
                OperationResult.Success(operationResponse.body())
            } else {
                // If the error body is missing, is not JSON or has no "detail" key, JSONObject or
                // getString throws and the catch below returns the generic message.
                val responseJson = JSONObject(operationResponse.errorBody()?.string())
                OperationResult.Error(responseJson.getString("detail"))
            }
        } catch (e: Exception) {
            OperationResult.Error("Disculpe las molestias, ha ocurrido un error. Intentelo nuevamente")
        }
    }
}
