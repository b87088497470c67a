/*
 * Wraps the promotion-related REST calls: each function gets a service from ApiController, starts
 * an asynchronous Retrofit call that carries the client id and a "Token "-prefixed authorization
 * value, and reports the outcome through a ResponseObject or ResponseVoid callback. Results fall
 * into three cases: a transport failure gives code 0 with a fixed localized message, an HTTP error
 * gives its status code with a message from customErrorUser, and a 2xx gives the status code plus
 * the body where one is expected. The functions hold no state of their own, so they can be called
 * in any order.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Has no fields; every function creates its own service and call, so concurrent requests do not
 * share a Call.
 */
object RequestProgramPromotions {

    /**
     * Reports only the status code on success, because the call is typed Void and any body is
     * discarded.
     */
    fun getCode(
            context: Context,
            token: String,
            promotionId: String,
            clientId: String,
            responseVoid: ResponseVoid
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        // The token is sent as "Token " plus the raw value, so passing "abc" yields "Token abc";
        // callers must not add the prefix themselves.
        val call: Call<Void> = apiService.getCode(
                clientId,
                "Token $token",
                promotionId
        )

        call.enqueue(object: Callback<Void?> {
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                // Code 0 means no HTTP response arrived at all, which keeps transport errors apart
                // from real status codes such as 404 or 500.
                responseVoid.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                // isSuccessful covers 200 to 299, so a 204 with no content still reaches
                // successObject here.
                if(response.isSuccessful){
                    responseVoid.successObject(response.code())
                }else {
                    // errorBody() may be null, in which case customErrorUser receives null bytes
                    // and still has to build a message for the status code.
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Takes a complete url instead of path parts and passes it first, ahead of clientId, which is
     * a different argument order from the other service calls in this object.
     */
    fun getMoreProgramPromotions(
            context: Context,
            url: String,
            token: String,
            clientId: String,
            responseObject: ResponseObject<ListResponseProgramPromotions>
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<ListResponseProgramPromotions> = apiService.getMoreProgramPromotions(
                url,
                clientId,
                "Token $token"
        )

        call.enqueue(object: Callback<ListResponseProgramPromotions?> {
            override fun onFailure(call: Call<ListResponseProgramPromotions?>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<ListResponseProgramPromotions?>, response: Response<ListResponseProgramPromotions?>) {
                // Success needs both a 2xx status and a non-null body; a 2xx without a body falls
                // to the else branch with its 2xx code, where errorBody() is null because Retrofit
                // fills it only for unsuccessful responses.
                if(response.isSuccessful && response.body() != null){
                    // The let only narrows the nullable type, since the check above has already
                    // ruled out null.
                    response.body()?.let { responseObject.successObject(response.code(), it) }
                }else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Fetches a single promotion scoped to a program, sending clientId, token, program and
     * promotionId in that order.
     */
    fun getProgramPromotion(
            context: Context,
            token: String,
            program: String,
            promotionId: String,
            clientId: String,
            responseObject: ResponseObject<ProgramPromotion>
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<ProgramPromotion> = apiService.getProgramPromotionDetail(
                clientId,
                "Token $token",
                program,
                promotionId
        )

        call.enqueue(object: Callback<ProgramPromotion?> {
            override fun onFailure(call: Call<ProgramPromotion?>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<ProgramPromotion?>, response: Response<ProgramPromotion?>) {
                if(response.isSuccessful && response.body() != null){
                    response.body()?.let { responseObject.successObject(response.code(), it) }
                }else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * The filters map goes to the service unchanged, so an empty map simply adds no filter values
     * to the request.
     */
    fun getProgramPromotions(
            context: Context,
            filters: Map<String, String>,
            token: String,
            program: String,
            clientId: String,
            responseObject: ResponseObject<ListResponse<ProgramPromotionList>>
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<ListResponse<ProgramPromotionList>> = apiService.getProgramPromotions(
                clientId,
                "Token $token",
                program,
                filters
        )
        call.enqueue(object: Callback<ListResponse<ProgramPromotionList>?> {
            override fun onFailure(call: Call<ListResponse<ProgramPromotionList>?>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<ListResponse<ProgramPromotionList>?>, response: Response<ListResponse<ProgramPromotionList>?>) {
                if(response.isSuccessful && response.body() != null){
                    response.body()?.let { responseObject.successObject(response.code(), it) }
                }else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Lists the promotions related to programPromotionId within the program, using the same body
     * and error handling as the other list calls.
     */
    fun getRelatedProgramPromotions(
            context: Context,
            token: String,
            program: String,
            clientId: String,
            programPromotionId: String,
            responseObject: ResponseObject<ListResponseProgramPromotions>
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<ListResponseProgramPromotions> = apiService.getRelatedProgramPromotions(
                clientId,
                "Token $token",
                program,
                programPromotionId
        )
        call.enqueue(object: Callback<ListResponseProgramPromotions?> {
            override fun onFailure(call: Call<ListResponseProgramPromotions?>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseObject.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<ListResponseProgramPromotions?>, response: Response<ListResponseProgramPromotions?>) {
                if(response.isSuccessful && response.body() != null){
                    response.body()?.let { responseObject.successObject(response.code(), it) }
                }else {
                    responseObject.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * The JSONObject is passed through untouched; how it is serialized depends on the service
     * method and the converters ApiController configures.
     */
    fun sendLead(
            context: Context,
            token: String,
            detail: JSONObject,
            program: String,
            promotionId:String,
            clientId: String,
            responseVoid: ResponseVoid
    ){
        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<Void> = apiService.sendLead(
                clientId,
                "Token $token",
                program,
                promotionId,
                detail
        )
        // Typed Callback<Void> here rather than Void?, which changes nothing at runtime because
        // the body is never read.
        call.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseVoid.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if(response.isSuccessful){
                    responseVoid.successObject(response.code())
                }else {
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    /**
     * Parameters arrive as promotionUid then programUid, but the service receives programUid
     * before promotionUid; keep this mapping when reordering arguments.
     */
    fun transferOffer(
        context: Context,
        token: String,
        clientId: String,
        promotionUid: String,
        programUid: String,
        params: Map<String, String>,
        responseVoid: ResponseVoid
    ) {
        val apiService = ApiController.createService(ApiService::class.java)
        // params is forwarded as given, next to the program and promotion ids.
        val call: Call<Void> = apiService.transferOffer(
            clientId,
            "Token $token",
            programUid,
            promotionUid,
            params
        )
        call.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                val errorMessage = context.getString(R.string.error_api_message_data)
                responseVoid.failureObject(0, errorMessage)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if(response.isSuccessful){
                    responseVoid.successObject(response.code())
                }else {
                    responseVoid.failureObject(response.code(), customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                }
            }
        })
    }

    fun validateOffer(
        context: Context,
        token: String,
        clientId: String,
        offerId: String,
        localId: String,
        dni: String,
        responseVoid: ResponseVoid
    ) {
        // mutableMapOf keeps insertion order, so localId "12" and dni "X" give {place=12,
        // document_number=X}; put replaces any earlier value for the same key.
        val parameters = mutableMapOf<String, String>()
        parameters.put("place",localId)
        parameters.put("document_number",dni)

        val apiService = ApiController.createService(ApiService::class.java)
        val call: Call<Void> = apiService.validateOffer(
                clientId,
                "Token $token",
                offerId,
                parameters
        )
        // Response handling is delegated to RequestProgramPromotionsValidateOfferClosure, which is
        // given the same ResponseVoid and context, instead of an inline callback like the other
        // functions use.
        call.enqueue(RequestProgramPromotionsValidateOfferClosure(responseVoid, context))
    }
}
