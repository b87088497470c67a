/*
 * Shows one product's detail and lets the user pick a quantity to add to the cart kept in
 * SessionManager. newInstance stores the product JSON, placeUid and isSubscription in the
 * arguments, and onCreate reads them back. initView shows the title and price, hides the quantity
 * controls and asks the presenter for details. setProduct then fills the description, sets the
 * starting quantity from the cart, shows the controls and wires the buttons. Adding a subscription
 * saves the cart locally. Otherwise the presenter saves it, and successSave stores the result and
 * finishes the activity.
 */
package com.evvotec.view.products.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.PaymentCart
import com.evvotec.models.Product
import com.evvotec.models.ProductCategory
import com.evvotec.util.SessionManager
import com.evvotec.view.products.contracts.ListProductsContract
import com.evvotec.view.products.presenters.ProductsPresenter
import kotlinx.android.synthetic.main.fragment_detail_product.*

class DetailProductFragment : BaseFragment(), ListProductsContract.View {

    // setPresenter can inject the presenter, and initView builds a ProductsPresenter only when
    // none is set.
    private var mPresenter: ListProductsContract.Presenter? = null
    private var isLoadingView = false
    private var sessionManager: SessionManager? = null
    private var placeUid = ""
    private var product: Product? = null
    // The selected quantity starts at 0 and is set in setProduct from a matching cart line, or to
    // 1.
    private var numItems = 0
    // When true, adding to the cart bypasses the presenter and only updates the locally stored
    // cart.
    private var isSubscription = false

    companion object {
        fun newInstance(product: String, placeUid: String, isSubscription: Boolean) =
            DetailProductFragment().apply {
                arguments = Bundle().apply {
                    putString("product",product)
                    putBoolean("isSubscription",isSubscription)
                    putString("placeUid",placeUid)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeUid = arguments?.getString("placeUid", "") ?: ""
        isSubscription = arguments?.getBoolean("isSubscription", false) ?: false
        val products = arguments?.getString("product", "") ?: ""
        // A blank argument leaves product null, and initView then requests details with an empty
        // uid.
        if (products.isNotBlank()) product = Gson().fromJson(products, Product::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SessionManager needs the attached activity as its Context, so it is created here rather
        // than in onCreate.
        sessionManager = SessionManager(activity as Context)
        initView()
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }

    // The safe calls let presenter callbacks arrive after the view is gone without touching a
    // missing view.
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            ll_loader_data?.visibility = View.VISIBLE
            isLoadingView = true
        } else {
            ll_loader_data?.visibility = View.GONE
            isLoadingView = false
        }
    }

    override fun isActive(): Boolean = isAdded

    override fun isLoading(): Boolean = isLoadingView

    override fun setPresenter(presenter: ListProductsContract.Presenter) {
        this.mPresenter = presenter
    }

    // This shows loading on the add button's text rather than on the loader panel. It shares
    // isLoadingView, so isLoading reports either kind of loading.
    override fun generalLoader(loading: Boolean) {
        if (loading) {
            btn_add_shopping_cart?.text = "Cargando..."
            isLoadingView = true
        } else {
            btn_add_shopping_cart?.text = "Agregar al carrito"
            isLoadingView = false
        }
    }

    override fun setListProducts(products: List<Product>, next: String?) {
        // Empty here
    }

    override fun setListCategories(categories: List<ProductCategory>) {
        // Empty here
    }

    @SuppressLint("SetTextI18n")
    override fun setProduct(product: Product) {
        this.product = product
        // product is stored even when the view is gone, but the UI is only filled while
        // tv_description exists.
        if (tv_description != null) {
            tv_description?.text = product.description
            tv_price.text = "S/" + String.format("%.2f", product.unit_price)
            val productsCart = sessionManager?.getPaymentCart()?.products ?: ArrayList()
            // For example, a cart line with the same uid and quantity 3 gives numItems 3. With no
            // match numItems stays 0, and the next line raises it to 1.
            for (pp in productsCart) {
                if (pp.uid.equals(product.uid)) {
                    numItems = pp.quantity
                    break
                }
            }
            if (numItems == 0) numItems = 1
            tv_num_items?.text = "$numItems"
            ll_number_items.visibility = View.VISIBLE
            btn_add_shopping_cart.visibility = View.VISIBLE
            tv_description.visibility = View.VISIBLE
            // The cart is read again at click time, so the line is added to the latest stored cart
            // with the quantity current at that moment.
            btn_add_shopping_cart.setOnClickListener {
                val payment = sessionManager?.getPaymentCart()
                payment?.addProduct(product, numItems)
                payment?.let {
                    // The subscription path finishes right away. The other path waits for the
                    // presenter to call successSave.
                    if (isSubscription){
                        sessionManager?.setPaymentCart(it)
                        activity?.finish()
                    } else
                    mPresenter?.saveProducts(activity as Context, it)
                }
            }
            btn_less.setOnClickListener {
                // The quantity can drop to 0, which disables the add button until plus raises it
                // again.
                if (numItems > 0) {
                    numItems--
                    tv_num_items?.text = "$numItems"
                    btn_add_shopping_cart.isEnabled = true
                    if (numItems == 0) {
                        btn_add_shopping_cart.isEnabled = false
                    }
                }
            }
            btn_plus.setOnClickListener {
                // The quantity is capped at stock: with stock 5 and numItems 5, plus does nothing.
                if (numItems < product.stock) {
                    btn_add_shopping_cart.isEnabled = true
                    numItems++
                    tv_num_items?.text = "$numItems"
                }
            }

        }
    }

    override fun successSave(paymentCart : PaymentCart) {
        // This copies place from the stored cart onto the returned cart before saving it, so the
        // saved cart keeps the stored place.
        val payment = sessionManager?.getPaymentCart()
        paymentCart.place = payment?.place
        sessionManager?.setPaymentCart(paymentCart)
        activity?.finish()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity as Context)
        if (mPresenter == null) mPresenter = ProductsPresenter(this,SessionManager(activity as Context))
        // The details request goes out before setProduct arrives, so the description, quantity row
        // and add button are hidden until it does.
        mPresenter?.getDetailProduct(activity as Context, product?.uid ?: "")
        tv_name.text = product?.title
        tv_price.text = "S/" + String.format("%.2f", product?.unit_price)
        ll_number_items.visibility = View.GONE
        btn_add_shopping_cart.visibility = View.GONE
        tv_description.visibility = View.GONE
    }
}
