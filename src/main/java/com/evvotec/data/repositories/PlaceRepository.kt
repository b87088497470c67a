/*
 * Loads a company's places and the detail of a single place from ApiService. Each call builds a
 * new service through ApiController and sends the token as "Token <token>". It returns Success
 * only for a successful reply that has a body. Other replies become an Error through
 * customErrorUser using the status code and error bytes. Exceptions give a fixed message.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.mappers.toDetailPlace
import com.evvotec.models.DetailPlace
import com.evvotec.models.Place

class PlaceRepository {
    /**
     * The filters map goes through unchanged as the params argument. The resulting page of places
     * comes back wrapped in ListResponse.
     */
    suspend fun getPlaces(
        token: String,
        companyUid: String,
        filters: Map<String, String>
    ): OperationResult<ListResponse<Place>> {
        return try {
            val apiService = ApiController.createService(ApiService::class.java)
            val operationResponse = apiService.rxGetPlaces(
                apiKey = "YOUR_APP_HEADER",
                token = "Token $token",
                companyUid = companyUid,
                params = filters
            )
            if (operationResponse.isSuccessful && operationResponse.body() != null) {
                OperationResult.Success(operationResponse.body()!!)
            } else {
                OperationResult.Error(
                    customErrorUser(
                        null,
                        statusCode = operationResponse.code(),
                        responseBody = operationResponse.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer las estaciones")
        }
    }

    suspend fun getPlace(token: String, placeUid: String): OperationResult<DetailPlace> {
        return try {
            val apiService = ApiController.createService(ApiService::class.java)
            val operationResponse = apiService.rxGetPlace(
                apiKey = "YOUR_APP_HEADER",
                token = "Token $token",
                place_uid = placeUid
            )
            if (operationResponse.isSuccessful && operationResponse.body() != null) {
                // The raw body is converted to the DetailPlace model with toDetailPlace before it
                // is wrapped. The body was already checked as non-null, so the safe call only
                // satisfies the nullable type.
                val detailPlace: DetailPlace? = operationResponse.body()?.toDetailPlace()
                OperationResult.Success(detailPlace)
            } else {
                OperationResult.Error(
                    customErrorUser(
                        null,
                        statusCode = operationResponse.code(),
                        responseBody = operationResponse.errorBody()?.bytes()
                    )
                )
            }
        } catch (e: Exception) {
            // Also catches anything thrown while mapping the body through toDetailPlace.
            OperationResult.Error("Sucedió un error inesperado al traer el detalle de la estación")
        }
    }
}
