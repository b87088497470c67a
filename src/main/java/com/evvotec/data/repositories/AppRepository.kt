/*
 * Wraps backend calls for app configuration, areas and countries, turning each HTTP response into
 * an OperationResult. Every method builds a fresh ApiService through ApiController, calls one
 * endpoint and returns Success with the parsed body, or an Error built by customErrorUser from the
 * status code and raw error bytes. Coroutine cancellation is rethrown so the caller's scope stops
 * normally; any other exception is logged and mapped to a fixed Spanish message. The class holds
 * no state, so its methods can be called in any order.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.LocationRequest
import com.evvotec.data.handlers.LocationResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.App
import com.evvotec.models.Area
import com.evvotec.models.Country
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

class AppRepository {

    /**
     * Looks up the area for a location; the token is sent with a "Token " prefix alongside the API
     * key.
     */
    suspend fun getArea(token: String, location: LocationRequest): OperationResult<LocationResponse> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetAreaByLocation(
                "YOUR_API_KEY",
                "Token $token",
                location
            )

            // A success status alone is not enough: a null body also falls to the error branch,
            // which is why the !! below cannot throw.
            return if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(
                    null, response.code(), response.errorBody()?.bytes()
                ))
            }

        } catch (e: CancellationException) {
            // Rethrown before the generic catch, since CancellationException is an Exception and
            // would otherwise be swallowed into an error result.
            throw e
        } catch (e: java.lang.Exception) {
            Log.e("AppRepository", "getArea request failed", e)
        }

        // Reached only when an exception other than cancellation was caught above.
        return OperationResult.Error(
            "Disculpe las molestias, ha ocurrido un error. Intentelo nuevamente"
        )
    }

    suspend fun getAreas(token: String, countryUid: String? = null): OperationResult<List<Area>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            // Without a country the payload is an empty map, so no filter entry is sent; with
            // "uid-1" it becomes {country=uid-1}.
            val payload = if(countryUid != null){
                mapOf("country" to countryUid)
            }else{
                mapOf()
            }

            val response = service.rxGetAreas(
                "YOUR_API_KEY",
                "Token $token",
                payload
            )

            return if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(
                    null, response.code(), response.errorBody()?.bytes()
                ))
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: java.lang.Exception) {
            Log.e("AppRepository", "getAreas request failed", e)
        }

        return OperationResult.Error(
            "Sucedió un error inesperado al traer la configuración del programa de beneficios"
        )
    }

    /**
     * Fetches the country list with the same token header and error mapping as getAreas, but
     * without a payload.
     */
    suspend fun getCountries(token: String): OperationResult<List<Country>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetCountries(
                "YOUR_API_KEY",
                "Token $token"
            )

            return if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(
                    null, response.code(), response.errorBody()?.bytes()
                ))
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: java.lang.Exception) {
            Log.e("AppRepository", "getCountries request failed", e)
        }

        return OperationResult.Error(
            "Sucedió un error inesperado al traer la configuración del programa de beneficios"
        )
    }

    suspend fun retrieveApp(): OperationResult<App> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            // Unlike the token-based calls, the API key travels inside a map under "api_key" and
            // no user token is sent.
            val response = service.getApp(
                mapOf("api_key" to "YOUR_API_KEY")
            )

            return if (response.isSuccessful && response.body() != null) {
                val results = response.body()

                // The endpoint returns a list; only its first entry is used, and an empty list
                // gets its own not-found message instead of the generic one.
                if (!results.isNullOrEmpty()) {
                    return OperationResult.Success(results[0])
                }

                return OperationResult.Error(
                    "Disculpe las molestias, no hemos podido encontrar una configuración adecuada para esta App, inténtelo más tarde"
                )
            } else {
                OperationResult.Error(
                    customErrorUser(
                        null, response.code(), response.errorBody()?.bytes()
                    )
                )
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: java.lang.Exception) {
            Log.e("AppRepository", "retrieveApp request failed", e)
        }

        return OperationResult.Error(
            "Sucedió un error inesperado al traer la configuración del producto"
        )
    }

    suspend fun retrieveAppFull(uid: String): OperationResult<App> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            // Only the uid is passed here; this call sends no token or API key.
            val response = service.getAppFull(uid)

            return if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(
                    null, response.code(), response.errorBody()?.bytes()
                ))
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: java.lang.Exception) {
            Log.e("AppRepository", "retrieveAppFull request failed", e)
        }

        return OperationResult.Error(
            "Sucedió un error inesperado al traer la configuración del producto"
        )
    }

}
