/*
 * Creates a subscription for a place by sending a SubscriptionRequest through ApiService and
 * reports the SubscriptionResponse through a ResponseObject. The caller supplies the api key,
 * token and place uid. Because the call is enqueued, doSubscriptions returns at once and the
 * outcome arrives later in one of the callback branches.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.SubscriptionRequest
import com.evvotec.data.handlers.SubscriptionResponse
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestSubscriptions {
    fun doSubscriptions(
        context: Context,
        token: String,
        apikey: String,
        placeUid: String,
        subscription: SubscriptionRequest,
        responseObject: ResponseObject<SubscriptionResponse>
    ) {
        val apiService = ApiController.createService(ApiService::class.java)
        // The arguments follow createSubscription's order: the api key, the token with the Token
        // prefix, the place uid, then the request object exactly as given.
        val call = apiService.createSubscription(
            apikey,
            "Token $token",
            placeUid,
            subscription
        )
        call.enqueue(object : Callback<SubscriptionResponse> {
            override fun onFailure(call: Call<SubscriptionResponse>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(
                call: Call<SubscriptionResponse>,
                response: Response<SubscriptionResponse>
            ) {
                // Only a 2xx reply with a parsed body counts as success; a null body goes to
                // failureObject with its 2xx code.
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
