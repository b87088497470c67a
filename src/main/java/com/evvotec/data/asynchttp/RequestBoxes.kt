/*
 * Fetches a program's boxes for a client over the REST API with Retrofit and reports each outcome
 * to a ResponseObject callback instead of returning a value. Each method builds a service from
 * ApiController, sends the token as "Token <token>", and enqueues the call so results arrive
 * asynchronously. Transport failures report code 0 with a localized message. Non-2xx responses
 * report the HTTP code and the text that customErrorUser builds from the error body. getFirstBox
 * chains the list call into getBox, so its callback fires once, from whichever request ends the
 * chain.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponseBoxes
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Box
import com.evvotec.models.BoxDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestBoxes {

    /**
     * A successful response with no body or no results still reports success, with an empty list,
     * so callers must treat an empty list as a valid outcome.
     */
    fun getBoxes(
        context: Context,
        token: String,
        program: String,
        client_id: String,
        responseObject: ResponseObject<ArrayList<Box>>
    )
    {
        ApiController.createService(ApiService::class.java)
            .getBoxes(client_id, token = "Token $token",program)
            .enqueue(object: Callback<ListResponseBoxes> {
                override fun onFailure(call: Call<ListResponseBoxes>, t: Throwable) {
                    // Code 0 marks that no HTTP response was received; the throwable itself is
                    // dropped.
                    responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
                }

                override fun onResponse(
                    call: Call<ListResponseBoxes>,
                    response: Response<ListResponseBoxes>
                ) {
                    if (response.isSuccessful) {
                        val boxes = response.body()?.results ?: arrayListOf()
                        responseObject.successObject(response.code(), boxes)
                    } else {
                        responseObject.failureObject(response.code(),
                            customErrorUser(context, response.code(), response.errorBody()?.bytes())
                        )
                    }
                }
            })
    }

    fun getBox(
        context: Context,
        token: String,
        program: String,
        boxId: String,
        clientId: String,
        responseObject: ResponseObject<BoxDetail>
    )
    {
        ApiController.createService(ApiService::class.java)
            .getDetailBox(clientId, token = "Token $token",program,boxId)
            .enqueue(object: Callback<BoxDetail> {
                override fun onFailure(call: Call<BoxDetail>, t: Throwable) {
                    responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
                }

                override fun onResponse(
                    call: Call<BoxDetail>,
                    response: Response<BoxDetail>
                ) {
                    // A 2xx response with a null body goes to the failure branch instead of
                    // reporting a null detail, so successObject only ever receives a real
                    // BoxDetail.
                    if (response.isSuccessful && response.body() != null) {
                        response.body()?.let {
                            responseObject.successObject(response.code(), it)
                        }
                    } else {
                        responseObject.failureObject(response.code(),
                            customErrorUser(context, response.code(), response.errorBody()?.bytes())
                        )
                    }
                }
            })
    }

    /**
     * Loads the detail of the program's first box. For example, results [A, B] lead to a detail
     * request for A's uid. The same responseObject is handed on, so the caller gets its single
     * callback from getBox, not from this list call.
     */
    fun getFirstBox(
        context: Context,
        token: String,
        program: String,
        clientId: String,
        responseObject: ResponseObject<BoxDetail>
    ) {
        ApiController.createService(ApiService::class.java)
            .getBoxes(clientId, token = "Token $token", program)
            .enqueue(object : Callback<ListResponseBoxes> {
                override fun onFailure(call: Call<ListResponseBoxes>, t: Throwable) {
                    responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
                }

                override fun onResponse(
                    call: Call<ListResponseBoxes>,
                    response: Response<ListResponseBoxes>
                ) {
                    if (response.isSuccessful) {
                        // Verifica si hay resultados y obtén el primer ID
                        val firstId = response.body()?.results?.firstOrNull()?.uid

                        if (firstId != null) {
                            // Llama al otro endpoint con el ID obtenido
                            getBox(context, token, program, firstId, clientId, responseObject)
                        } else {
                            // Covers a null body, an empty result list, and a first entry with no
                            // uid. This message is a fixed literal, not a localized resource, and
                            // it carries the list call's success code.
                            responseObject.failureObject(response.code(), "El programa no tiene boxes")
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
