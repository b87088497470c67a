/*
 * Declares the contract for the cart screen. The presenter saves one product or a whole
 * PaymentCart, and reports a successful save to the view through successSave.
 */
package com.evvotec.view.shopping_cart.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.PaymentCart

interface ShoppingCartContract {

    interface View : BaseView<Presenter> {
        fun successSave(paymentCart: PaymentCart)
    }

    interface Presenter : BasePresenter {
        fun saveProduct(context: Context, productId: String, quantity: Int)
        fun saveProducts(
            context: Context,
            paymentCart: PaymentCart
        )
    }
}
