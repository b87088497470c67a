/*
 * Pays by card for the payment screens. getCulqiToken asks the card processor for a token (as
 * DialogCardPayment.getToken does); with it the view sends the cart's order (sendOrder, the call
 * of PaymentMethodPresenter.order), a product subscription (sendSubscription, through
 * RequestSubscriptions) or a promotion purchase (sendPayment).
 */
package com.evvotec.view.payments.presenter

import android.content.Context
import com.evvotec.BuildConfig
import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestSubscriptions
import com.evvotec.data.handlers.OrderMessage
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.data.handlers.ResponsePaymentHandler
import com.evvotec.data.handlers.SubscriptionRequest
import com.evvotec.data.handlers.SubscriptionResponse
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.AntifraudDetails
import com.evvotec.models.PaymentCard
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentRequest
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.TokenCulqi
import com.evvotec.util.SessionManager
import com.evvotec.view.payments.contracts.PaymentContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * None of the methods return anything; each one starts an asynchronous request and reports only
 * through mView's loading, success and error callbacks.
 */
class PaymentPresenter(
    private val mView: PaymentContract.View,
    private val sessionManager: SessionManager
) : PaymentContract.Presenter {

    init {
        // The presenter hands itself to the view while it is being built, so the view can call it
        // as soon as it exists.
        mView.setPresenter(this)
    }

    override fun start() {
    }

    /**
     * Spaces are stripped from the card number, so 1234 5678 becomes 12345678. The expiry year
     * arrives as two digits and is sent with a 20 prefix, so 27 becomes 2027. moth is passed
     * unchanged, and the card carries the session email, which may be null.
     */
    override fun getCulqiToken(context: Context, moth: String, year: String, cvv: String, card_number: String) {
        val email = sessionManager.userBederr?.email
        val card = PaymentCard(card_number.replace(" ", ""), cvv, moth, "20$year", email)
        mView.setLoadingIndicator(true)
        // The card goes to the URL in BuildConfig.CULQI_URL with a Bearer authorization header.
        ApiController.createService(ApiService::class.java).getTokenCulqi("Bearer <CULQI_PUBLIC_KEY>", BuildConfig.CULQI_URL, card)
            .enqueue(object : Callback<TokenCulqi> {
                override fun onFailure(call: Call<TokenCulqi>, t: Throwable) {
                    mView.setLoadingIndicator(false)
                    mView.errorPayment("Algo sucedió mal, revisar su conexión a internet")
                }

                override fun onResponse(call: Call<TokenCulqi>, response: Response<TokenCulqi>) {
                    val token = response.body()
                    // A successful status with no body is treated the same as a rejected card.
                    if (response.isSuccessful && token != null) {
                        // The loading indicator is not hidden on this path; only the two failure
                        // paths turn it off.
                        mView.successTokenCulqi(token)
                    } else {
                        mView.setLoadingIndicator(false)
                        mView.errorPayment("Tarjeta no válida")
                    }
                }
            })
    }

    override fun sendOrder(context: Context, orderRequest: OrderRequest) {
        val token = sessionManager.userToken ?: ""
        // When the cart has no place, the order is sent with an empty place uid.
        val placeUid: String = sessionManager.paymentCart.place?.uid ?: ""
        // The session email is written into the caller's request object itself before it is sent.
        orderRequest.email = sessionManager.userBederr?.email
        ApiController.createService(ApiService::class.java)
            .sendOrder("YOUR_API_CENTRAL_ID", "Token $token", placeUid, orderRequest)
            .enqueue(object : Callback<OrderMessage> {
                override fun onFailure(call: Call<OrderMessage>, t: Throwable) {
                    mView.setLoadingIndicator(false)
                    mView.errorPayment(context.getString(com.evvotec.R.string.error_api_message_data))
                }

                override fun onResponse(call: Call<OrderMessage>, response: Response<OrderMessage>) {
                    // The indicator is hidden for any HTTP reply. The cart is replaced by an empty
                    // one only when the server accepts the order.
                    mView.setLoadingIndicator(false)
                    if (response.isSuccessful) {
                        // Empty the cart once the order has been accepted
                        sessionManager.paymentCart = PaymentCart(arrayListOf())
                        mView.successPayment(response.body()?.user_message)
                    } else {
                        // customErrorUser builds the shown message from the status code and the
                        // raw error body, which may be null.
                        mView.errorPayment(customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                    }
                }
            })
    }

    override fun sendSubscription(context: Context, orderRequest: SubscriptionRequest) {
        val token = sessionManager.userToken ?: ""
        val placeUid: String = sessionManager.paymentCart.place?.uid ?: ""
        orderRequest.email = sessionManager.userBederr?.email
        // Unlike the other requests, this one goes through RequestSubscriptions, passing the
        // company's client id, or an empty string without a company. The cart is left as is after
        // success.
        RequestSubscriptions.doSubscriptions(context, token, sessionManager.company?.client_id ?: "", placeUid, orderRequest,
            object : ResponseObject<SubscriptionResponse>() {
                override fun successObject(code: Int, obj: SubscriptionResponse) {
                    mView.setLoadingIndicator(false)
                    mView.successPayment(obj.user_message)
                }

                override fun failureObject(code: Int, error: String) {
                    mView.setLoadingIndicator(false)
                    // The error text from RequestSubscriptions is shown as given.
                    mView.errorPayment(error)
                }
            })
    }

    override fun sendPayment(context: Context, tokenPayment: String, programPromotion: ProgramPromotion, antifraudDetails: AntifraudDetails) {
        val token = sessionManager.userToken ?: ""
        // The purchase is made under the default benefit program; a missing program, company or
        // token is sent as an empty string.
        val programUid = sessionManager.defaultBenefitProgram?.uid ?: ""
        // The request carries the given payment token, the session email and the antifraud
        // details, and the promotion's uid goes in the call itself.
        val request = PaymentRequest(tokenPayment, sessionManager.userBederr?.email, antifraudDetails)
        ApiController.createService(ApiService::class.java)
            .purchaseProgramPromotion(sessionManager.company?.client_id ?: "", "Token $token", programUid, programPromotion.uid, request)
            .enqueue(object : Callback<ResponsePaymentHandler> {
                override fun onFailure(call: Call<ResponsePaymentHandler>, t: Throwable) {
                    mView.setLoadingIndicator(false)
                    mView.errorPayment(context.getString(com.evvotec.R.string.error_api_message_data))
                }

                override fun onResponse(call: Call<ResponsePaymentHandler>, response: Response<ResponsePaymentHandler>) {
                    mView.setLoadingIndicator(false)
                    if (response.isSuccessful) {
                        mView.successPayment(response.body()?.user_message)
                    } else {
                        // Server rejections use the same message building as sendOrder, while
                        // network failures show the generic error_api_message_data string.
                        mView.errorPayment(customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                    }
                }
            })
    }
}
