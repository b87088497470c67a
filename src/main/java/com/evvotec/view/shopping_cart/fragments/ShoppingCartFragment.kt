/*
 * Shows the cart held by SessionManager as a list, lets the user change quantities or remove
 * items, and keeps the subtotal, taxes and total labels in step. The adapter's item list is the
 * working copy: each edit changes it, then updatePrices copies it into the cached PaymentCart
 * before reading the totals. The next button and onBackPressed write that list back into the
 * session cart. The next button then passes the cart to the presenter, successSave opens
 * delivery-method selection, and a successful payment result is handed up to the host activity,
 * which finishes.
 */
package com.evvotec.view.shopping_cart.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentCartProduct
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.delivery_methods.activities.DeliveryMethodActivity
import com.evvotec.view.shopping_cart.adapters.Action
import com.evvotec.view.shopping_cart.adapters.ShoppingCartItemAdapter
import com.evvotec.view.shopping_cart.contracts.ShoppingCartContract
import com.evvotec.view.shopping_cart.presenter.ShoppingCartPresenter

class ShoppingCartFragment : BaseFragment(), ShoppingCartContract.View {

    private var isLoadingView: Boolean = false
    private var sessionManager: SessionManager? = null
    private var adapter: ShoppingCartItemAdapter? = null
    /**
     * Cart read from the session in onViewCreated. The adapter is seeded from its products, and
     * updatePrices later overwrites them with the adapter's items.
     */
    private var paymentCart: PaymentCart? = null

    private var placeUid: String = ""

    /**
     * May be injected through setPresenter before initView runs; initView creates a
     * ShoppingCartPresenter only when none is set yet.
     */
    private var mPresenter: ShoppingCartContract.Presenter? = null

    companion object {
        fun newInstance(): ShoppingCartFragment {
            return ShoppingCartFragment().apply {
                arguments = Bundle().apply {}
            }
        }
    }


    /**
     * Asks before removing an item. Only Aceptar calls deleteItem; Cancelar just dismisses the
     * dialog and leaves the quantity at 1.
     */
    private fun confirmDeleteItem(product: PaymentCartProduct, position: Int) {
        AlertDialog.Builder(activity)
            .setTitle("¿Eliminar producto?")
            .setMessage("está a punto de eliminar de su carrito el producto ${product.name}, ¿desea continuar?")
            .setPositiveButton("Aceptar") { dialog, _ ->
                dialog.dismiss()
                deleteItem(product, position)
            }.setNegativeButton("Cancelar") { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    private fun deleteItem(product: PaymentCartProduct, position: Int) {
        adapter?.deleteItem(position)
        updatePrices()
    }

    /**
     * Syncs the cached cart with the adapter's list, then shows its subtotal, taxes and total with
     * two decimals after "S/", so 12.5 becomes S/12.50. String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    private fun updatePrices() {
        this.paymentCart?.products = adapter?.items ?: ArrayList()
        requireView().findViewById<TextView>(R.id.tv_subtotal).text =
            "S/" + String.format("%.2f",this.paymentCart?.subtotal)
        requireView().findViewById<TextView>(R.id.tv_taxes).text =
            "S/" + String.format("%.2f",this.paymentCart?.taxes)
        requireView().findViewById<TextView>(R.id.tv_total).text =
            "S/" + String.format("%.2f",this.paymentCart?.total)
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    /**
     * Runs from onViewCreated after the paymentCart field is loaded, because the adapter is built
     * from that field's products. An empty list is used when the session has no cart.
     */
    override fun initView() {
        super.initView()

        this.sessionManager = SessionManager(activity!!)
        val paymentCart = this.sessionManager!!.paymentCart
        this.placeUid = paymentCart?.place?.uid ?: ""

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = ShoppingCartItemAdapter(this.paymentCart?.products ?: ArrayList()) { product, position, action ->

            when(action){
                Action.LESS ->{
                    // A quantity of 1 is never decremented directly; it goes through the delete
                    // confirmation instead, so quantity never drops below 1 here.
                    if (product.quantity == 1) confirmDeleteItem(product, position) else {
                        product.quantity -= 1
                        adapter?.setItem(product, position)
                        updatePrices()
                    }
                }
                Action.PLUS ->{
                    // Increments only while the quantity is below stock: with stock 3, quantity 2
                    // can become 3 but not 4. A stock of -1 blocks any increase.
                    if (product.stock > product.quantity && product.stock != -1) {
                        product.quantity += 1
                        adapter?.setItem(product, position)
                        updatePrices()
                    }
                }
                else -> {}
            }

        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        if (mPresenter == null) {
            mPresenter = ShoppingCartPresenter(this, SessionManager(activity!!))
        }

        // Shows the totals once at start, before any edit.
        updatePrices()

        // btn next in xml
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener { _ ->

            if (this.sessionManager != null) {
                // Reads the cart again from the session rather than using the cached field. It
                // stores the adapter's items and saves the cart back before the size check, so the
                // session holds the edited list even when that list is empty.
                val paymentCart = this.sessionManager!!.paymentCart

                if (paymentCart != null) {
                    paymentCart.products = adapter?.items ?: ArrayList()
                    this.sessionManager!!.paymentCart = paymentCart

                    // Only a non-empty cart goes to the presenter; otherwise the host shows an
                    // error.
                    if (paymentCart.products.size > 0) {
                        if (mPresenter != null) mPresenter!!.saveProducts(
                            activity!!,
                            paymentCart
                        )
                    } else {
                        setError("No existen productos en la canasta")
                    }
                }
            }
        }

    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only on a successful return from the activity started in successSave. The msg and
        // from extras are copied into the host's result, with missing values as empty strings, and
        // then the host closes.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            val intent = Intent().apply {
                putExtra("msg", data?.getStringExtra("msg") ?: "")
                putExtra("from", data?.getStringExtra("from") ?: "")
            }

            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Not a Fragment override, so the host must call it. It saves the edited quantities to the
     * session cart when the user leaves the screen.
     */
    fun onBackPressed() {
        if (this.sessionManager != null) {
            val paymentCart = this.sessionManager!!.paymentCart
            if (paymentCart != null) {
                paymentCart.products = adapter?.items ?: ArrayList()
                this.sessionManager!!.paymentCart = paymentCart
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_cart, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled, including those from menu_next, but only the home
        // button acts, by finishing the host.
        if (item.itemId == android.R.id.home) activity?.finish()
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.sessionManager = SessionManager(activity!!)
        paymentCart = this.sessionManager!!.paymentCart

        initView()
    }


    /**
     * Requires the host to be a BaseActivity; any other host makes the cast throw.
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    /**
     * Keeps isLoadingView in step with the loader's visibility, so isLoading reports the current
     * state.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            requireView().findViewById<LinearLayout>(R.id.ll_general_loader)?.visibility = View.VISIBLE
            isLoadingView = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_general_loader)?.visibility = View.GONE
            isLoadingView = false
        }
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }

    /**
     * Opens delivery-method selection for a result, using the PAYMENT_SUCCESS request code that
     * onActivityResult checks.
     */
    override fun successSave(paymentCart: PaymentCart) {
        startActivityForResult(Intent(activity!!, DeliveryMethodActivity::class.java), RequestMethods.PAYMENT_SUCCESS.requestCode)
    }

    override fun setPresenter(presenter: ShoppingCartContract.Presenter) {
        mPresenter = presenter
    }
}
