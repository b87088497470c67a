package com.evvotec.presentation.update_app

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * Retrofit service interface for fetching update information from the backend.
 */
interface UpdateApiService {

    /**
     * Fetches the update information for the application.
     *
     * @param apiKey The API key required for authenticating the request to the backend.
     * @return A [Response] containing the [UpdateResponse] with the latest version information.
     */
    @GET("v4/application-update/android/")
    suspend fun getUpdateInfo(@Header("api-key") apiKey: String = "YOUR_API_KEY"): Response<UpdateResponse>
}
