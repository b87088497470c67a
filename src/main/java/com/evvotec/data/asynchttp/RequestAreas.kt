/*
 * Fetches the country list for a client asynchronously and reports the outcome through a
 * ResponseObject callback. The call carries the client id and an "Token <token>" authorisation
 * value; transport errors map to code 0 with a generic string, and HTTP errors map to their status
 * code with a message from customErrorUser.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Country
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestAreas {

    fun getCountries(context: Context, token: String, client_id: String, responseObject: ResponseObject<ArrayList<Country>>){
        val call = ApiController.createService(ApiService::class.java).getCountriesV4(client_id, "Token $token")

        call.enqueue(object : Callback<ArrayList<Country>>{
            override fun onFailure(call: Call<ArrayList<Country>>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                // Retrofit calls onFailure when no usable HTTP response exists (I/O or conversion
                // errors), so 0 stands in for a status code.
                responseObject.failureObject(0, customError)
            }

            override fun onResponse(call: Call<ArrayList<Country>>, response: Response<ArrayList<Country>>) {
                if (response.isSuccessful) {
                    // A missing body becomes an empty list, so success always delivers a non-null
                    // list.
                    responseObject.successObject(response.code(), response.body() ?: ArrayList())
                } else {
                    // errorBody() can be null, in which case customErrorUser gets null bytes.
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

}
