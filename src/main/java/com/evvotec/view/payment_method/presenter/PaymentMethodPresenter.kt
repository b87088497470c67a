/*
 * Places an order for the current session and reports the outcome to the view. order fills the
 * request with the signed-in user's email, then sends it through the API service with the session
 * token and the cart's place uid. The view's loading flag guards against overlapping submissions.
 * The session cart is replaced with an empty one only when the server answers with a success
 * status.
 */
package com.evvotec.view.payment_method.presenter

import android.content.Context
import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.OrderMessage
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.models.PaymentCart
import com.evvotec.util.SessionManager
import com.evvotec.view.payment_method.contracts.PaymentMethodContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
class PaymentMethodPresenter(
    private val mView: PaymentMethodContract.View,
    private val sessionManager: SessionManager
) : PaymentMethodContract.Presenter {

    /**
     * Registers itself with the view on construction, so the view can route user actions here
     * without a separate setup call.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {
    }

    override fun order(context: Context, orderRequest: OrderRequest) {
        val token = sessionManager.userToken ?: ""
        val placeUid: String = sessionManager.paymentCart.place?.uid ?: ""
        val user = sessionManager.userBederr
        val mail = user?.email
        // Antifraud details are cleared and the email is overwritten on every call, so anything
        // the caller set for them is discarded; a session with no user sends a null email.
        orderRequest.antifraud_details = null
        orderRequest.email = mail

        // The request is skipped silently when the view is inactive or already loading, which
        // keeps a double tap from sending the order twice.
        if (mView.isActive && !mView.isLoading) {
            mView.setLoadingIndicator(true)
            val service = ApiController.createService(ApiService::class.java)
            val call = service.sendOrder("YOUR_API_CENTRAL_ID", "Token $token", placeUid, orderRequest)
            // The callback runs asynchronously; both failure paths, a network error and a non-2xx
            // status, clear the loading indicator and show the same message, so the view cannot
            // tell them apart.
            call.enqueue(object : Callback<OrderMessage> {
                override fun onFailure(call: Call<OrderMessage>, t: Throwable) {
                    mView.setLoadingIndicator(false)
                    mView.setError("No se ha podido traer la informaci\u00f3n solicitada")
                }

                override fun onResponse(call: Call<OrderMessage>, response: Response<OrderMessage>) {
                    if (response.isSuccessful) {
                        // Empty the cart once the order has been accepted
                        val paymentCart = PaymentCart(arrayListOf())
                        sessionManager.paymentCart = paymentCart
                        mView.setLoadingIndicator(false)
                        mView.successOrder()
                    } else {
                        mView.setLoadingIndicator(false)
                        mView.setError("No se ha podido traer la informaci\u00f3n solicitada")
                    }
                }

            })
        }
    }
}
