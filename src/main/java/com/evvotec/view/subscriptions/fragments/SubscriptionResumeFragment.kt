/*
 * Shows a summary of a subscription purchase built from the payment cart held by SessionManager:
 * the frequency days, the delivery method, the time interval and the products with their total.
 * The product list is editable through ShoppingCartItemAdapter. Every quantity change or removal
 * goes through updatePrices, which writes the adapter's list back into paymentCart, refreshes the
 * total and enables the next button. That button starts the payment activity, and a successful
 * result is passed on to the host activity, which then finishes.
 */
package com.evvotec.view.subscriptions.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentCartProduct
import com.evvotec.models.Place
import com.evvotec.util.FromPayment
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.util.hourFormat
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity
import com.evvotec.view.shopping_cart.adapters.Action
import com.evvotec.view.shopping_cart.adapters.ShoppingCartItemAdapter

class SubscriptionResumeFragment : BaseFragment() {

    /**
     * Only read in onActivityResult, and only used there when it holds a menu_next item.
     */
    private var menu: Menu? = null
    private var productsAdapter: ShoppingCartItemAdapter? = null

    lateinit var sessionManager: SessionManager
    /**
     * Filled in onViewCreated, so it is null before the view exists.
     */
    var paymentCart: PaymentCart? = null
    private var place: Place? = null

    companion object {
        /**
         * The arguments bundle is empty, so all data comes from SessionManager in onViewCreated.
         */
        fun newInstance(): SubscriptionResumeFragment {
            return SubscriptionResumeFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscription_resume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which reads paymentCart and place.
        sessionManager = SessionManager(requireActivity())
        paymentCart = sessionManager.paymentCart
        place = sessionManager.paymentCart.place

        initView()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()

        requireView().findViewById<TextView>(R.id.tv_days)?.apply {
            // Null names become empty strings, so frequencies named Lunes, null and Martes give
            // "Lunes,,Martes".
            text = paymentCart?.subscriptionInfo?.frequency?.map { it.name ?: "" }?.joinToString(",")
        }

        requireView().findViewById<TextView>(R.id.tv_name_method)?.apply {
            text = paymentCart?.deliveryMethod?.name ?: ""
        }
        requireView().findViewById<TextView>(R.id.tv_description_method)?.apply {
            text = paymentCart?.methodInformation ?: ""
        }

        requireView().findViewById<TextView>(R.id.tv_interval)?.apply {
            // Both ends of the range pass through hourFormat and are joined with " a ".
            text = "${paymentCart?.subscriptionInfo?.range?.starts?.hourFormat()} a ${paymentCart?.subscriptionInfo?.range?.ends?.hourFormat()}"
        }

        productsAdapter = ShoppingCartItemAdapter(
            items = paymentCart?.products ?: arrayListOf()
        ) { it, index, action ->
            when (action) {
                Action.PLUS -> {
                    // Increments only while quantity is below stock and stock is not -1, so stock
                    // 5 with quantity 4 goes to 5, and then further presses do nothing.
                    if (it.stock > it.quantity) {
                        if (it.stock != -1){
                            it.quantity++
                            productsAdapter?.setItem(it, index)
                            updatePrices()
                        }
                    }
                }
                Action.LESS -> {
                    // A quantity of 1 is never decremented to 0; the user must confirm removal
                    // instead.
                    if (it.quantity == 1) {
                        confirmDeleteItem(it, index)
                    } else {
                        // For example, 3 becomes 2, and the total is recomputed.
                        it.quantity--
                        productsAdapter?.setItem(it, index)
                        updatePrices()
                    }
                }
                else -> {

                }
            }
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_list)
        rv?.apply {
            this.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            this.adapter = productsAdapter
        }
        requireView().findViewById<Button>(R.id.btn_next)?.apply {
            setOnClickListener {
                // The request code lets onActivityResult recognise the payment result, and the
                // "from" extra marks this as a subscription payment.
                startActivityForResult(Intent(requireActivity(), PaymentShoppingCartActivity::class.java).apply {
                    this.putExtra("from", FromPayment.SUBSCRIPTION.uid)
                }, RequestMethods.PAYMENT_SUCCESS.requestCode)
            }
        }
        // Sets the initial total and button state once the adapter exists.
        updatePrices()
    }

    private fun confirmDeleteItem(it: PaymentCartProduct, i: Int) {
        // Only the positive button calls deleteItem; cancelling leaves the product at quantity 1.
        AlertDialog.Builder(activity)
            .setTitle("¿Eliminar producto?")
            .setMessage("está a punto de eliminar de su carrito el producto ${it.name}, ¿desea continuar?")
            .setPositiveButton("Aceptar") { dialogInterface, _ ->
                dialogInterface.dismiss()
                deleteItem(it, i)
            }
            .setNegativeButton("Cancelar") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }

    private fun deleteItem(it: PaymentCartProduct, i: Int) {
        // Removing the last product makes updatePrices disable the next button.
        productsAdapter?.deleteItem(i)
        updatePrices()
    }

    private fun updatePrices() {
        // The cart's products are replaced before totalSubscription is read below.
        paymentCart?.products = productsAdapter?.items ?: ArrayList()
        // Needs the view to exist, since requireView throws otherwise.
        requireView().findViewById<Button>(R.id.btn_next).isEnabled = (productsAdapter?.items?.size ?: 0) != 0

        // Two decimals with an "S/" prefix, so 12.5 shows as "S/12.50"; the decimal separator
        // follows the default locale.
        requireView().findViewById<TextView>(R.id.tv_total)
            .text = "S/" + String.format("%.2f", paymentCart?.totalSubscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the payment's "msg" and "from" extras, defaulting each to an empty string, and
        // closes the host with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            val intent = Intent()
            intent.putExtra("msg", data?.getStringExtra("msg") ?: "")
            intent.putExtra("from", data?.getStringExtra("from") ?: "")
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        } else {
            // Shows the product count in the menu title, so 3 products give "Suscribirse(3)".
            menu?.findItem(R.id.menu_next)?.let { item ->
                item.title = "Suscribirse(${paymentCart?.products?.size ?: 0})"
            }
        }
    }

    /**
     * Requires the host activity to be a BaseActivity, or the cast throws.
     */
    fun setError(msg: String) {
        (requireActivity() as BaseActivity).showMessageError(msg)
    }
}
