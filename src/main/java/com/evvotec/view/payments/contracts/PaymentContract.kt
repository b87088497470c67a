/*
 * Declares the view and presenter pair for card payments. The presenter turns card fields into a
 * token request and sends orders, subscriptions and payments. The view receives a token, a success
 * message or an error message; both messages may be null.
 */
package com.evvotec.view.payments.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.data.handlers.SubscriptionRequest
import com.evvotec.models.AntifraudDetails
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.TokenCulqi

interface PaymentContract {

    interface View : BaseView<Presenter> {
        fun successTokenCulqi(token: TokenCulqi)
        fun successPayment(msgString: String?)
        fun errorPayment(msg: String?)
    }

    interface Presenter : BasePresenter {
        /**
         * Card fields arrive as plain strings, and this contract sets no format or validation for
         * them.
         */
        fun getCulqiToken(
            context: Context,
            moth: String,
            year: String,
            cvv: String,
            card_number: String
        )

        fun sendOrder(context: Context, orderRequest: OrderRequest)
        fun sendSubscription(context: Context, orderRequest: SubscriptionRequest)
        fun sendPayment(
            context: Context,
            tokenPayment: String,
            programPromotion: ProgramPromotion,
            antifraudDetails: AntifraudDetails
        )
    }

}
