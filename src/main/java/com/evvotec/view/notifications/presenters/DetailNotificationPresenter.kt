/*
 * Loads one notification by id from the API and hands it to a view that implements
 * DetailNotificationContract.View. The presenter registers itself on the view as soon as it is
 * built. getNotificationDetail reads the token and company client_id from SessionManager and sends
 * an asynchronous Retrofit call. Every response or failure path ends by turning the view's loading
 * indicator off.
 */
package com.evvotec.view.notifications.presenters

import android.content.Context
import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Notification
import com.evvotec.util.SessionManager
import com.evvotec.view.notifications.contracts.DetailNotificationContract
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */

class DetailNotificationPresenter(
    private val mView: DetailNotificationContract.View,
    private val sessionManager: SessionManager
) : DetailNotificationContract.Presenter {
    init {
        // Registration happens in the constructor, so the view holds its presenter before any
        // request can start.
        mView.setPresenter(this)
    }

    override fun start() {}

    override fun getNotificationDetail(context: Context, id: String) {
        val userToken = sessionManager.getUserToken()
        val company = sessionManager.getCompany()
        // With no stored company, an empty client id is still sent rather than skipping the call.
        val client_id = company?.client_id ?: ""
        // The request is dropped silently when the view is inactive or reports it is already
        // loading, which stops overlapping calls started from the same view.
        if (mView.isActive && !mView.isLoading) {
            mView.setLoadingIndicator(true)
            val service = ApiController.createService(ApiService::class.java)
            val call = service.getDetailNotification(client_id, "Token $userToken", id)
            call.enqueue(object : Callback<Notification?> {
                override fun onFailure(call: Call<Notification?>, t: Throwable) {
                    mView.setError("Algo salió mal, revise su conexión a internet")
                    mView.setLoadingIndicator(false)
                }

                override fun onResponse(call: Call<Notification?>, response: Response<Notification?>) {
                    // Only a 2xx status with a body counts as success; any other status, or an
                    // empty body, goes to the error branch.
                    if (response.isSuccessful && response.body() != null) {
                        val notification = response.body()
                        if (notification != null) {
                            mView.setNotification(notification)
                        } else {
                            mView.setError("No se pudo traer la data correctamente")
                        }
                        mView.setLoadingIndicator(false)
                    } else {
                        try {
                            // The status code and the raw error body bytes (null when there are
                            // none) are turned into the message shown to the user.
                            val json_error = customErrorUser(context, response.code(), response.errorBody()?.bytes())
                            mView.setError(json_error)
                            mView.setLoadingIndicator(false)
                        } catch (ex: JSONException) {
                            mView.setError("Disculpe las molestias algo ha salido mal")
                            mView.setLoadingIndicator(false)
                        }
                    }
                }
            })
        }
    }
}
