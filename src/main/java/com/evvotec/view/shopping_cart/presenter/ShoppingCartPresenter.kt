/*
 * Sends a payment cart to the server for the current session and reports the outcome to the view.
 * The presenter passes itself to the view when constructed. saveProducts then reads the token and
 * client id from the session manager, turns on the loading indicator and enqueues an asynchronous
 * request. That request's callbacks turn the indicator off and give the view either the saved cart
 * or an error message.
 */
package com.evvotec.view.shopping_cart.presenter

import android.content.Context
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.models.PaymentCart
import com.evvotec.util.SessionManager
import com.evvotec.view.shopping_cart.contracts.ShoppingCartContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter shopping cart
 */
class ShoppingCartPresenter(private val mView: ShoppingCartContract.View,
                            private val sessionManager: SessionManager) : ShoppingCartContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    /**
     * Start
     */
    override fun start() {}

    /**
     * Save Product
     */
    override fun saveProduct(context: Context, productId: String, quantity: Int) {
    }

    /**
     * Save Products
     */
    override fun saveProducts(context: Context, paymentCart: PaymentCart) {
        val token: String = sessionManager.userToken ?: ""
        val company = sessionManager.company
        val client_id: String = company?.client_id ?: "YOUR_CLIENT_ID"

        // Nothing is sent or reported while the view is inactive or already loading, so a second
        // call during a pending save cannot start a duplicate request.
        if(mView.isActive() && !mView.isLoading()) {
            mView.setLoadingIndicator(true)

            val apiService = ApiController.createService(ApiService::class.java)
            apiService.savePaymentCart(client_id, "Token ${token}", paymentCart.paymentCartRequest).enqueue(object: Callback<PaymentCart> {
                override fun onFailure(call: Call<PaymentCart>, t: Throwable) {
                    if (!mView.isActive()) return
                    mView.setLoadingIndicator(false)
                    mView.setError("No se ha podido traer la información solicitada")
                }
                override fun onResponse(call: Call<PaymentCart>, response: Response<PaymentCart>) {
                    if (!mView.isActive()) return
                    // A successful status with a null body counts as an error. On success the view
                    // receives the cart that was sent, not the response body.
                    if(response.isSuccessful && response.body() != null) {
                        mView.setLoadingIndicator(false)
                        mView.successSave(paymentCart)
                    } else {
                        mView.setLoadingIndicator(false)
                        mView.setError("No se ha podido guardar la información")
                    }
                }
            });
        }
    }
}
