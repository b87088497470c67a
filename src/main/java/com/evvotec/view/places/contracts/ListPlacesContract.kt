/*
 * Declares how a places list screen and its presenter talk: the presenter loads places (first
 * page, then more pages from the `next` value the view is given) and a payment cart, and the view
 * receives results and loader toggles.
 */
package com.evvotec.view.places.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place

interface ListPlacesContract {

    interface View : BaseView<Presenter> {
        fun setListPlaces(places: ArrayList<Place>, next: String?)
        fun showLoaderPlaces()
        fun hideLoaderPlaces()
        fun setPaymentCart(paymentCart: PaymentCart)
    }

    interface Presenter : BasePresenter {
        fun getListPlaces(context: Context, promotionUid: String, company: Boolean, filters: Map<String, String> = mapOf(), companyUid: String = "")
        fun getMorePlaces(context: Context, next: String?)
        fun getPaymentCart(context: Context, placeUid: String, filters: Map<String, String> = mapOf())
    }
}
