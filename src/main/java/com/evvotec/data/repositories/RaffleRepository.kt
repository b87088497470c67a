/*
 * Wraps four raffle API calls and turns each response into an OperationResult. Every method
 * creates a service through ApiController and sends the same fixed literal along with the header
 * text "Token <token>". It returns Success only when the response succeeded and carries a body.
 * Otherwise the status code and raw error bytes go to customErrorUser, and any thrown exception
 * becomes an Error with a fixed Spanish message, so callers never receive an exception. The class
 * keeps no state, so its methods can run in any order.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.CouponList
import com.evvotec.models.Message
import com.evvotec.models.Raffle

class RaffleRepository {

    /**
     * Both conditions are needed: a 204 with no body falls to the error branch and reaches
     * customErrorUser with code 204 and a null byte array, because errorBody() is null on success.
     */
    suspend fun dismissRaffleCode(
            token : String, program :String,
            raffleId : String
    ): OperationResult<Message> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response = api.rxDismissRaffle("YOUR_PC_ID", "Token $token", program,raffleId)
            if(response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            // Any failure, such as a network error or a parse error, ends here; the exception is
            // dropped and only this message remains.
            OperationResult.Error("Sucedió un error inesperado al registrar el sorteo")
        }
    }

    /**
     * The url goes to rxGetMoreCoupons unchanged, so the caller decides which address is fetched.
     */
    suspend fun getDetailRaffle(url:String ,token : String): OperationResult<ListResponse<CouponList>> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response = api.rxGetMoreCoupons(url, "YOUR_PC_ID", "Token $token")
            if(response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer los cupones")
        }
    }

    /**
     * With the default empty map, only the fixed literal, token and programId are sent; any
     * entries are passed on to rxGetRaffles as given.
     */
    suspend fun getRaffles(token : String, programId: String, filters: Map<String, String> = mapOf()): OperationResult<ListResponse<Raffle>> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response = api.rxGetRaffles("YOUR_PC_ID", "Token $token",programId, filters)
            if(response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer los sorteos")
        }
    }

    /**
     * The params map is forwarded unchanged together with program and raffleId; its keys are not
     * checked here.
     */
    suspend fun sendRaffleCode(
            token : String, program :String,
            raffleId : String, params: Map<String, String>
    ): OperationResult<Message> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response = api.rxSendRaffleCode("YOUR_PC_ID", "Token $token", program,raffleId,params)
            if(response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al registrar el sorteo")
        }
    }
}
