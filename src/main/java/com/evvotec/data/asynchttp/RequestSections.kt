/*
 * Fetches a program's sections for a client and delivers them through a ResponseObject as an
 * ArrayList, converting the List that ApiService returns. Unlike the other requests, a 2xx reply
 * is never reported as a failure for lack of a body.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Section
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestSections {

    fun getSections(
        context: Context,
        token: String,
        program: String,
        client_id: String,
        responseObject: ResponseObject<ArrayList<Section>>
    ) {
        val apiService = ApiController.createService(ApiService::class.java)
        // client_id goes first and the token gets the Token prefix, as in the other request
        // helpers.
        val call = apiService.getSections(client_id, "Token $token", program)
        call.enqueue(object : Callback<List<Section>> {
            override fun onFailure(call: Call<List<Section>>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(call: Call<List<Section>>, response: Response<List<Section>>) {
                // The body is copied into a new ArrayList, so the receiver gets a mutable list
                // separate from the one Retrofit parsed.
                if (response.isSuccessful) {
                    // An empty body is reported as an empty list
                    responseObject.successObject(response.code(), ArrayList(response.body() ?: ArrayList<Section>()))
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
