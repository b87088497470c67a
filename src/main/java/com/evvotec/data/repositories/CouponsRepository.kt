/*
 * Fetches coupon lists from the remote API and wraps every outcome in OperationResult, so callers
 * never handle raw Retrofit responses or exceptions. getCoupons loads the list for a program id,
 * and getMoreCoupons requests a caller-supplied url. Both build a fresh service through
 * ApiController on each call and send the key plus a "Token"-prefixed authorization header.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.CouponList
import retrofit2.Response

class CouponsRepository {

    /**
     * Success needs a 2xx status and a parsed body. Any other reply goes to customErrorUser with
     * the status code and raw error bytes. Any thrown exception, such as a network failure,
     * becomes the fixed message in the catch block.
     */
    suspend fun getCoupons(token: String, programId: String): OperationResult<ListResponse<CouponList>> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<ListResponse<CouponList>> = api.rxGetCoupons(
                "YOUR_API_KEY", "Token $token", programId)
            when {
                response.isSuccessful && response.body() != null ->
                    OperationResult.Success(response.body()!!)
                else -> {
                    // A 2xx reply with an empty body also lands here, with its 2xx code and null
                    // bytes, because Retrofit leaves errorBody null on success.
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
            OperationResult.Error("Sucedió un error inesperado al traer los cupones")
        }
    }

    /**
     * The url is handed to rxGetMoreCoupons unchanged, so the caller decides which list is
     * fetched. The key, header and result mapping match getCoupons.
     */
    suspend fun getMoreCoupons(url: String, token: String): OperationResult<ListResponse<CouponList>> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<ListResponse<CouponList>> = api.rxGetMoreCoupons(
                url, "YOUR_API_KEY", "Token $token")
            when {
                response.isSuccessful && response.body() != null ->
                    OperationResult.Success(response.body()!!)
                else -> {
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
            OperationResult.Error("Sucedió un error inesperado al traer los cupones")
        }
    }
}
