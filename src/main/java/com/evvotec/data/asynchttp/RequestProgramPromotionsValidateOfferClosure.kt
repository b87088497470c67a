/*
 * Relays a body-less Retrofit call's outcome to a ResponseVoid: transport failures report code 0
 * with the generic API error string, and every HTTP reply reports its own status code.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseVoid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestProgramPromotionsValidateOfferClosure internal constructor(
    private val responseVoid: ResponseVoid,
    private val context: Context
) : Callback<Void?> {

    override fun onFailure(call: Call<Void?>, t: Throwable) {
        responseVoid.failureObject(
            0,
            context.getString(R.string.error_api_message_data)
        )
    }

    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
        if (response.isSuccessful) {
            responseVoid.successObject(response.code())
        } else {
            // Non-2xx replies pass their status and raw error body bytes, possibly null, to
            // customErrorUser, whose result becomes the failure message.
            responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
        }
    }
}
