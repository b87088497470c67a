/*
 * Looks up a company by subdomain with one asynchronous Retrofit call and reports the outcome to a
 * ResponseObject whose success value is nullable.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Company_DTO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestCompany {
    /**
     * No token is passed here; the subdomain is the only input to the request.
     */
    fun verifyCompany(
        context: Context,
        sub_domain: String,
        responseObject: ResponseObject<Company_DTO?>)
    {
        ApiController.createService(ApiService::class.java)
            .getCompany(sub_domain)
            .enqueue(object: Callback<Company_DTO> {
                override fun onFailure(call: Call<Company_DTO>, t: Throwable) {
                    responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
                }

                override fun onResponse(
                    call: Call<Company_DTO>,
                    response: Response<Company_DTO>
                ) {
                    if (response.isSuccessful) {
                        // Unlike getBox, a 2xx response with no body is passed on as a success
                        // carrying null, which matches the nullable Company_DTO? callback type.
                        responseObject.successObject(response.code(), response.body())
                    } else {
                        // Non-2xx codes report the HTTP status plus the text that customErrorUser
                        // derives from the raw error bytes, which may be null.
                        responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                    }
                }
            })
    }
}
