/*
 * Declares the view and presenter pair for the payment method screen: the presenter places an
 * order, and the view is told when it succeeds.
 */
package com.evvotec.view.payment_method.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.data.handlers.OrderRequest

interface PaymentMethodContract{
    interface View: BaseView<Presenter> {
        fun successOrder()
    }
    interface Presenter: BasePresenter {

        fun order(context: Context, orderRequest: OrderRequest)
    }
}
