/*
 * Wraps three place-list endpoints in asynchronous calls that report back through a ResponseObject
 * instead of returning a value. Each method builds a service from ApiController and enqueues the
 * call. It then maps the outcome onto exactly one of successObject or failureObject. Transport and
 * conversion failures are reported with code 0 and a fixed string resource. HTTP replies pass
 * their real status code, so a caller can tell a connection problem from a server rejection by
 * checking for 0. No state is kept between calls, so the methods can be called in any order.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponsePlaces
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Place
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestPlaces {

    //place - places list content
    fun getCompanyPlaces(
        context: Context,
        token: String,
        client_id: String,
        filters: MutableMap<String, String>,
        responseObject: ResponseObject<ListResponse<Place>>
    ) {
        // The caller's token is sent with a "Token " prefix, and the filters map is forwarded
        // unchanged alongside client_id.
        ApiController.createService(ApiService::class.java).getPlacesV7(client_id, "Token $token", filters)
            .enqueue(object : Callback<ListResponse<Place>> {
                override fun onFailure(call: Call<ListResponse<Place>>, t: Throwable) {
                    // Code 0 is never a real HTTP status, which is how callers recognise a
                    // connection or conversion failure; the throwable itself is not passed on.
                    responseObject.failureObject(
                        0,
                        context.getString(R.string.error_api_message_data)
                    )
                }

                override fun onResponse(
                    call: Call<ListResponse<Place>>,
                    response: Response<ListResponse<Place>>
                ) {

                    // A 2xx reply with an empty body, such as 204, is treated as a failure and
                    // reaches failureObject with code 204, so successObject only ever receives a
                    // non-null list.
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

    /**
     * Requests places from a url supplied by the caller rather than from a filters map; results
     * and errors follow the same path as getCompanyPlaces.
     */
    fun getMorePlaces(
        context: Context,
        url: String,
        token: String,
        client_id: String,
        responseObject: ResponseObject<ListResponse<Place>>
    ) {
        ApiController.createService(ApiService::class.java).getMorePlaces(url, client_id, "Token $token")
            .enqueue(object : Callback<ListResponse<Place>> {
                override fun onFailure(call: Call<ListResponse<Place>>, t: Throwable) {
                    responseObject.failureObject(
                        0,
                        context.getString(R.string.error_api_message_data)
                    )
                }

                override fun onResponse(
                    call: Call<ListResponse<Place>>,
                    response: Response<ListResponse<Place>>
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

    //place - this list places by promotion uid
    fun getPlacesByPromotion(
        context: Context,
        token: String,
        client_id: String,
        promotionUid: String,
        responseObject: ResponseObject<ListResponsePlaces>
    ) {
        // Follows the same flow as the other two methods but is typed as ListResponsePlaces, so
        // its callers receive a different response model than getCompanyPlaces delivers.
        ApiController.createService(ApiService::class.java).getPlacesByPromotion(client_id, "Token $token", promotionUid)
            .enqueue(object : Callback<ListResponsePlaces> {
                override fun onFailure(call: Call<ListResponsePlaces>, t: Throwable) {
                    responseObject.failureObject(
                        0,
                        context.getString(R.string.error_api_message_data)
                    )
                }

                override fun onResponse(
                    call: Call<ListResponsePlaces>,
                    response: Response<ListResponsePlaces>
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
