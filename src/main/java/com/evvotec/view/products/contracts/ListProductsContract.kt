/*
 * Pairs a View and a Presenter for the product list and product detail screens. Presenter methods
 * return Unit, so any result has to reach the screen through View callbacks such as
 * setListProducts, setProduct or successSave.
 */
package com.evvotec.view.products.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.PaymentCart
import com.evvotec.models.Product
import com.evvotec.models.ProductCategory

interface ListProductsContract {

    interface View : BaseView<Presenter> {
        fun generalLoader(loading : Boolean)
        /**
         * next is nullable, and a non-null value is the kind of String that getMoreProducts
         * accepts.
         */
        fun setListProducts(products: List<Product>, next: String?)
        fun setListCategories(categories: List<ProductCategory>)
        fun setProduct(product: Product)
        fun successSave(paymentCart: PaymentCart)
    }

    interface Presenter: BasePresenter {
        /**
         * The filters default to an empty map, so callers can omit them.
         */
        fun getListProducts(context: Context, placeUid: String, filters : Map<String,String> = emptyMap())
        fun getMoreProducts(context: Context,next: String)
        fun getListProductCategories(context: Context, placeUid: String, filters : Map<String,String> = emptyMap())
        fun getDetailProduct(context: Context, productId: String)
        fun saveProducts(context: Context,paymentCart: PaymentCart)
    }

}
