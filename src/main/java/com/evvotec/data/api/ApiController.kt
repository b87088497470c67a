package com.evvotec.data.api

import android.os.Handler
import android.os.Looper
import com.evvotec.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiController {

    // Built once, on the first service asked for
    private val retrofit: Retrofit by lazy {
        val tlsSocketFactory = TLSSocketFactory()
        val client = OkHttpClient.Builder()
            .sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager()!!)
            .build()

        Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks on the main thread, as Retrofit's Android platform does (it sees a plain JVM under Robolectric)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    fun <S> createService(service: Class<S>): S {
        return retrofit.create(service)
    }
}
