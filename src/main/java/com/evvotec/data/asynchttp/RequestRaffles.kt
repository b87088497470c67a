/*
 * Wraps two raffle endpoints behind asynchronous calls: one fetches a raffle's detail, the other
 * submits codes for approval. Each method gets a service from ApiController.createService, passes
 * the client id, the prefixed token and the program, promotion and raffle ids, and enqueues the
 * call, so results arrive later through the caller's ResponseObject. Both follow the same rules: a
 * parsed body goes to successObject, HTTP errors go to failureObject with a customErrorUser
 * message, and transport failures report code 0.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Message
import com.evvotec.models.RaffleDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestRaffles {

    // Servicio que recupera un sorteo determinado para mostrar su logica
    fun getRaffle(
        context: Context,
        token: String,
        program: String,
        promotionId: String,
        raffleId: String,
        clientId: String,
        responseObject: ResponseObject<RaffleDetail>
    ) {
        val apiService = ApiController.createService(ApiService::class.java)
        // The token is sent with the word Token and a space before it, and clientId comes first,
        // following ApiService's parameter order.
        val call = apiService.getRaffle(clientId, "Token $token", program, promotionId, raffleId)
        call.enqueue(object : Callback<RaffleDetail> {
            override fun onFailure(call: Call<RaffleDetail>, t: Throwable) {
                // No HTTP reply exists here, so code 0 marks a network or conversion failure.
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(
                call: Call<RaffleDetail>,
                response: Response<RaffleDetail>
            ) {
                // A 2xx reply with an empty body, such as 204, falls to the failure branch and is
                // reported with its 2xx code.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        responseObject.successObject(response.code(), it)
                    }
                } else {
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })
    }

    // servicio que recibe los codigos a los sorteos para enviarlos al backend para ver si son aprobados o no
    fun sendRaffleCode(
        context: Context,
        token: String,
        program: String,
        promotionId: String,
        raffleId: String,
        clientId: String,
        params: Map<String, String>,
        responseObject: ResponseObject<Message>
    ) {
        val apiService = ApiController.createService(ApiService::class.java)
        // params goes through as given, since this method adds no keys and checks no values, so an
        // empty map is still sent.
        val call = apiService.sendRaffleCode(clientId,"Token $token", program, promotionId, raffleId , params)
        call.enqueue(object : Callback<Message> {
            override fun onFailure(call: Call<Message>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(
                call: Call<Message>,
                response: Response<Message>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        responseObject.successObject(response.code(), it)
                    }
                } else {
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })
    }

}
