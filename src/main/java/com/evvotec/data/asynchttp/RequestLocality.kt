/*
 * Fetches a client's localities, filtered by area, through one asynchronous Retrofit call and
 * hands the result to a ResponseObject. Null inputs are turned into empty strings, so the request
 * is always sent.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Locality_DTO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestLocality {

    @JvmStatic
    fun getLocalities(
        context: Context,
        token: String,
        area: String?,
        client_id: String?,
        responseObject: ResponseObject<ArrayList<Locality_DTO>>
    ) {
        // The area filter travels in a string map, and a null area is sent as an empty value
        // rather than left out of the map.
        val data = mutableMapOf<String, String>()
        data["area"] = area ?: ""

        // A null client_id likewise becomes an empty string, and the call is still made.
        ApiController.createService(ApiService::class.java)
            .getLocalities(
                client_id ?: "",
                token = "Token $token",
                data
            ).enqueue(object : Callback<ArrayList<Locality_DTO>> {
                override fun onFailure(call: Call<ArrayList<Locality_DTO>>, t: Throwable) {
                    // Code 0 signals that no HTTP response arrived; the throwable's details are
                    // not passed on.
                    responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
                }

                override fun onResponse(call: Call<ArrayList<Locality_DTO>>, response: Response<ArrayList<Locality_DTO>>) {
                    if (response.isSuccessful) {
                        // A null body on a 2xx response is reported as a success with an empty
                        // list, so callers never receive null here.
                        responseObject.successObject(response.code(), response.body() ?: arrayListOf())
                    } else {
                        responseObject.failureObject(
                            response.code(),
                            customErrorUser(
                                context,
                                response.code(),
                                response.errorBody()?.bytes()
                            )
                        )
                    }
                }
            })
    }
}
