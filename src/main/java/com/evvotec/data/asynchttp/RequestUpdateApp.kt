/*
 * Asks the backend for version information for a client and, once the enqueued call completes,
 * hands the Version_DTO to a ResponseObject.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Version_DTO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestUpdateApp {

    fun getVersion(context: Context, token: String?, clientId:String, responseObject: ResponseObject<Version_DTO>) {
        val apiService = ApiController.createService(ApiService::class.java)
        // Only the client id and the prefixed token are sent, and no version of the running app
        // goes with the request.
        val call = apiService.appUpdate(clientId,"Token $token")
        call.enqueue(object : Callback<Version_DTO> {
            // Transport or parsing failures carry code 0 and the generic API error string, not any
            // server details.
            override fun onFailure(call: Call<Version_DTO>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(call: Call<Version_DTO>, response: Response<Version_DTO>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        responseObject.successObject(response.code(), it)
                    }
                } else {
                    // The status code and raw error bytes, null when the reply had no error body,
                    // go to customErrorUser, whose result becomes the failure message.
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })
    }

}
