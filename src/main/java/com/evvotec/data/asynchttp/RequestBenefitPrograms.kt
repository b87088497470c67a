/*
 * Five asynchronous calls to benefit-program endpoints, each built from the ApiController service
 * with the client id and an "Token <token>" authorisation value, then enqueued. Every callback
 * follows the same mapping: a transport failure becomes failureObject(0, generic resource string),
 * and a non-2xx status becomes failureObject(status, customErrorUser message). Success becomes
 * successObject(status) for the body-less Call<Void> endpoints, or successObject(status, program)
 * for the two that return a BenefitProgram. Results reach the caller only through the passed
 * ResponseVoid or ResponseObject, never as a return value.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.BenefitProgram
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RequestBenefitPrograms {

    /**
     * The program id travels inside a one-entry map {"program": program_id} rather than as a path
     * or query argument.
     */
    fun addBenefitProgram(context: Context, token: String, client_id: String, program_id: String, responseVoid : ResponseVoid) {
        val call = ApiController.createService(ApiService::class.java).addBenefitProgram(client_id, "Token $token", hashMapOf("program" to program_id))
        call.enqueue(object : Callback<Void> {
            // Retrofit reaches onFailure only when no HTTP response was obtained, so the 0 code
            // lets callers tell this apart from any real status.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                responseVoid.failureObject(0, customError)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // A Void response has no body to pass on, so only the status (for example 200
                    // or 204) reaches the caller.
                    responseVoid.successObject(response.code())
                } else {
                    // The error bytes are read in full here; errorBody() may be null, and then
                    // null is passed on.
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Unlike addBenefitProgram, the id goes as its own argument instead of a map body.
     */
    fun deleteBenefitProgram(context: Context, token: String, client_id: String, program_id: String, responseVoid: ResponseVoid){
        val call = ApiController.createService(ApiService::class.java).deleteBenefitProgram(client_id, "Token $token", program_id)
        call.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                responseVoid.failureObject(0, customError)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    responseVoid.successObject(response.code())
                } else {
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Differs from getDetailBenefitProgram in the endpoint it calls and in how a successful
     * response with an empty body is handled.
     */
    fun getBenefitProgramExtra(context: Context, token: String, client_id: String, program_id: String, responseObject : ResponseObject<BenefitProgram>) {
        val call = ApiController.createService(ApiService::class.java).getBenefitProgramExtra(client_id, "Token $token", program_id)
        call.enqueue(object : Callback<BenefitProgram> {
            override fun onFailure(call: Call<BenefitProgram>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, customError)
            }

            override fun onResponse(call: Call<BenefitProgram>, response: Response<BenefitProgram>) {
                if (response.isSuccessful) {
                    // successObject is called only with a non-null program.
                    val program = response.body()
                    if (program != null) {
                        responseObject.successObject(response.code(), program)
                    } else {
                        responseObject.failureObject(response.code(), context.getString(R.string.error_api_message_data))
                    }
                } else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    fun getDetailBenefitProgram(context: Context, token: String, client_id: String, program_id: String, responseObject: ResponseObject<BenefitProgram>) {
        val call = ApiController.createService(ApiService::class.java).getBenefitProgram(client_id, "Token $token", program_id)
        call.enqueue(object : Callback<BenefitProgram> {
            override fun onFailure(call: Call<BenefitProgram>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, customError)
            }

            override fun onResponse(call: Call<BenefitProgram>, response: Response<BenefitProgram>) {
                // A successful response with a null body falls to the else branch here:
                // failureObject then receives that success status (for example 200), and
                // customErrorUser receives null bytes, because errorBody() is null for successful
                // responses.
                if (response.isSuccessful && response.body() != null) {
                    val program = response.body()
                    if (program != null) {
                        responseObject.successObject(response.code(), program)
                    }
                } else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * The code is sent as a one-entry map {"code": code}.
     */
    fun validatePoints(context: Context, token: String, clientId: String, code: String, responseVoid: ResponseVoid) {
        val call = ApiController.createService(ApiService::class.java).validatePoints(clientId, "Token $token", hashMapOf("code" to code))
        call.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                val customError = context.getString(R.string.error_api_message_data)
                responseVoid.failureObject(0, customError)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    responseVoid.successObject(response.code())
                } else {
                    // Same status and error mapping as the other Void endpoints.
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

}
