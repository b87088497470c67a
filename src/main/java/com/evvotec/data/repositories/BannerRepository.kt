/*
 * Fetches pop-up adverts for a program and wraps the outcome in an OperationResult, using the same
 * success and error mapping as the other repository calls.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Advert

class BannerRepository {

    suspend fun getBanners(token: String, program: String): OperationResult<List<Advert>> {
        try {

            val service = ApiController.createService(ApiService::class.java)

            val params: MutableMap<String, String> = mutableMapOf()
            // Every call asks for type POP_UP; the program is passed as its own argument.
            params["type"] = "POP_UP"

            val response = service.rxGetAds(
                "YOUR_API_KEY",
                "Token $token", program, params
            )

            return if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(
                    null, response.code(), response.errorBody()?.bytes()
                ))
            }

        } catch (ignored:java.lang.Exception){}

        // Any exception, cancellation included, is caught silently and ends here with the generic
        // banner message.
        return OperationResult.Error(
            "Sucedió un error inesperado al traer los banners."
        )
    }

}
