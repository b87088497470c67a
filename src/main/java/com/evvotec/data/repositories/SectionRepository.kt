/*
 * Fetches sections and uncategorized image banners for a program in the same way as the raffle
 * calls. Each method creates a service, sends the fixed literal and "Token <token>", wraps a
 * non-null success body in Success, and routes failures through customErrorUser. Thrown exceptions
 * become an Error with a Spanish message.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Advert
import com.evvotec.models.Section
import java.util.LinkedHashMap

class SectionRepository : BaseRepository() {
    /**
     * The filters parameter is nullable and defaults to an empty map; a null passes straight to
     * rxGetSections, so ApiService decides how it is handled.
     */
    suspend fun getSections(
        token: String,
        program: String,
        filters: Map<String, String>? = emptyMap()
    ): OperationResult<List<Section>> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response =
                api.rxGetSections("YOUR_PC_ID", "Token $token", program, filters)
            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer las secciones")
        }
    }

    suspend fun getBannersUncategorized(
        token: String,
        program: String,
    ): OperationResult<List<Advert>> {
        return try {
            // A new map is built on each call, so the banner query is always exactly type=IMAGE
            // and uncategorized=True; LinkedHashMap keeps type ahead of uncategorized.
            val filters = LinkedHashMap<String, String>()
            filters["type"] = "IMAGE"
            filters["uncategorized"] = "True"
            val api = ApiController.createService(ApiService::class.java)
            val response =
                api.rxGetAds("YOUR_PC_ID", "Token $token", program, filters)
            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer los banners.")
        }
    }
}
