/*
 * Fetches point lists for a client and delivers the result asynchronously through a
 * ResponseObject. One method makes a request scoped by program, and the other makes a request from
 * a url supplied by the caller. Both share the same outcome mapping: code 0 with a fixed message
 * on transport failure, the HTTP code plus customErrorUser's message on a rejected or empty reply,
 * and the parsed ListResponsePoints on success. Nothing is cached, so each call issues its own
 * request.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponsePoints
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestPoints {

    fun getMorePoints(
        context: Context,
        token: String,
        client_id: String,
        url: String,
        responseObject: ResponseObject<ListResponsePoints>
    ) {
        // The argument order differs from getPoints: url comes first here, followed by client_id
        // and the prefixed token.
        ApiController.createService(ApiService::class.java).getMorePoints(url, client_id, "Token $token")
            .enqueue(object : Callback<ListResponsePoints> {
                override fun onFailure(call: Call<ListResponsePoints>, t: Throwable) {
                    // Code 0 marks a call that never produced an HTTP reply, keeping it apart from
                    // any real status code.
                    responseObject.failureObject(
                        0,
                        context.getString(R.string.error_api_message_data)
                    )
                }

                override fun onResponse(
                    call: Call<ListResponsePoints>,
                    response: Response<ListResponsePoints>
                ) {
                    // Both checks are needed because a 2xx reply with no body, for example 204,
                    // falls to the failure branch with code 204 rather than handing null to
                    // successObject.
                    if (response.isSuccessful && response.body() != null) {
                        response.body()?.let { responseObject.successObject(response.code(), it) }
                    } else {
                        responseObject.failureObject(
                            response.code(),
                            customErrorUser(context, response.code(), response.errorBody()?.bytes())
                        )
                    }
                }
            })
    }

    fun getPoints(
        context: Context,
        token: String,
        client_id: String,
        program: String,
        responseObject: ResponseObject<ListResponsePoints>
    ) {
        // The program value is forwarded unchanged as the third argument, and this method does not
        // validate any of its string arguments.
        ApiController.createService(ApiService::class.java).getPoints(client_id, "Token $token", program)
            .enqueue(object : Callback<ListResponsePoints> {
                override fun onFailure(call: Call<ListResponsePoints>, t: Throwable) {
                    // The throwable is dropped, so callers only see code 0 and the generic message
                    // and cannot tell a timeout from a conversion error.
                    responseObject.failureObject(
                        0,
                        context.getString(R.string.error_api_message_data)
                    )
                }

                override fun onResponse(
                    call: Call<ListResponsePoints>,
                    response: Response<ListResponsePoints>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        response.body()?.let { responseObject.successObject(response.code(), it) }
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
