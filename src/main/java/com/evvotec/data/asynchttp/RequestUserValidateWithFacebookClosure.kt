/*
 * Passes the UserToken from a Facebook validation call to ResponseObject on a 2xx with a body.
 * Non-2xx replies and empty 2xx replies go to failureObject with their status, and network
 * failures go there with code 0.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.UserToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestUserValidateWithFacebookClosure(private val responseObject: ResponseObject<UserToken>, private val context: Context) : Callback<UserToken> {

    override fun onFailure(call: Call<UserToken>, t: Throwable) {
        responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
    }

    override fun onResponse(call: Call<UserToken>, response: Response<UserToken>) {
        if (response.isSuccessful && response.body() != null) {
            // The let only re-checks nullability; the condition above already ensures the body
            // exists.
            response.body()?.let { responseObject.successObject(response.code(), it) }
        } else {
            responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
        }
    }
}
