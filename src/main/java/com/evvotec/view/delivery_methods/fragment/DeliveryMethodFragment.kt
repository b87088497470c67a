/*
 * Lets the user choose how an order is fulfilled, by delivery or by pickup, from the methods of
 * the place in the session's payment cart, then opens the matching screen. onViewCreated loads the
 * cart from SessionManager before initView draws the total and the list, because both read it. The
 * current choice is kept here as a copied method plus its row position, and the adapter receives
 * copies with the select flag flipped. Going forward writes the method into the cart, clears its
 * locality, saves the cart and starts the next screen for a result. An OK result then finishes
 * this screen with OK as well.
 */
package com.evvotec.view.delivery_methods.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.DeliveryMethod
import com.evvotec.models.PaymentCart
import com.evvotec.util.DeliveryMethods
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.delivery.DeliveryActivity
import com.evvotec.view.delivery_methods.adapters.DeliveryMethodsAdapter
import com.evvotec.view.pickup.activities.PickupActivity

class DeliveryMethodFragment : BaseFragment() {

    private var isLoadingView: Boolean = false
    private var paymentCart: PaymentCart? = null
    internal var adapter: DeliveryMethodsAdapter? = null
    internal var sessionManager: SessionManager? = null

    /**
     * A copy of the chosen method with select set to true, which stays null until the first tap.
     */
    private var deliveryMethodSelect: DeliveryMethod? = null
    /**
     * The row index of that choice, where -1 means nothing has been chosen yet.
     */
    private var position = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires an attached activity; SessionManager is built from it.
        sessionManager = SessionManager(activity!!)
        paymentCart = sessionManager?.getPaymentCart()
        initView()
    }

    override fun initView() {
        super.initView()

        updatePrices()

        view!!.findViewById<RecyclerView>(R.id.rv_methods).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)

        // Uses an empty list when the cart, its place or the place's delivery_methods is missing,
        // so the list shows no rows.
        val items: MutableList<DeliveryMethod> = paymentCart?.place?.delivery_methods?.toMutableList() ?: mutableListOf()

        adapter = DeliveryMethodsAdapter(items) { paymentMethod , position ->
            selectMethod(paymentMethod, position)
        }
        view!!.findViewById<RecyclerView>(R.id.rv_methods).adapter = adapter

        view!!.findViewById<Button>(R.id.btn_next).setOnClickListener {
            nextStep()
        }
    }

    /**
     * Shared by the next button and the menu item. With nothing selected it shows an error.
     * Otherwise it routes by uid against DeliveryMethods.DELIVERY and PICKUP, and a method that
     * matches neither does nothing.
     */
    private fun nextStep(){

        val method = deliveryMethodSelect

        if(method == null) {
            setError("Debe seleccionar un m\u00e9todo de pago")
            return
        }

        if(method != null && method.uid == DeliveryMethods.DELIVERY.uid){
            goToDelivery(method)
            return
        }

        if(method != null && method.uid == DeliveryMethods.PICKUP.uid){
            goToPickUp(method)
            return
        }


    }

    /**
     * On the first tap, a selected copy is written at that row. When a different uid is tapped, an
     * unselected copy goes back to the old position, then a selected copy goes to the new one.
     * Tapping the current method again changes nothing, so a choice can be switched but never
     * cleared. For example, tapping row 0 and then row 2 leaves row 0 with select false, row 2
     * with select true, and position set to 2.
     */
    private fun selectMethod(method: DeliveryMethod, positionMethod: Int) {

        if (deliveryMethodSelect == null) {
            deliveryMethodSelect = method.copy()
            deliveryMethodSelect?.select = true
            position = positionMethod
            adapter?.setItem(deliveryMethodSelect, positionMethod)
            return
        }

        if (deliveryMethodSelect?.uid != method.uid) {
            val oldSelectMethod = deliveryMethodSelect?.copy()
            oldSelectMethod?.select = false
            adapter?.setItem(oldSelectMethod, position)
            deliveryMethodSelect = method.copy()
            deliveryMethodSelect?.select = true
            position = positionMethod
            adapter?.setItem(deliveryMethodSelect, positionMethod)
        }

    }

    /**
     * Locality is cleared before saving, so the next screen starts without one. If the cart is
     * null, nothing is saved and no screen opens.
     */
    private fun goToPickUp(paymentMethodSelect: DeliveryMethod) {
        paymentCart?.deliveryMethod = paymentMethodSelect
        paymentCart?.let { cart ->
            cart.locality = null
            sessionManager?.setPaymentCart(cart)
            // Both routes use the PAYMENT_SUCCESS request code, so onActivityResult handles them
            // the same way.
            startActivityForResult(
                Intent(activity!!, PickupActivity::class.java),
                RequestMethods.PAYMENT_SUCCESS.requestCode
            )
        }
    }

    /**
     * Same steps as goToPickUp, but it opens DeliveryActivity.
     */
    private fun goToDelivery(paymentMethodSelect: DeliveryMethod) {
        paymentCart?.deliveryMethod = paymentMethodSelect
        paymentCart?.let { cart ->
            cart.locality = null
            sessionManager?.setPaymentCart(cart)
            startActivityForResult(
                Intent(activity!!, DeliveryActivity::class.java),
                RequestMethods.PAYMENT_SUCCESS.requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, menu_next would not appear and its taps would not reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                activity?.finish()
            }

            R.id.menu_next -> {
                nextStep()
            }
        }
        // Returns true for every item, so even ids that match neither branch count as handled.
        return true
    }

    private fun updatePrices() {
        // Formats the total to two decimals in the default locale after the S/ prefix; for
        // example, 25.5 becomes S/25.50.
        view!!.findViewById<TextView>(R.id.tv_total).text = "S/"+String.format("%.2f", paymentCart?.total)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves this screen open so the user can choose again.
        if (resultCode != Activity.RESULT_OK) {
            return
        }


        // Passes success upward: the host activity finishes with OK, so whatever started it sees
        // the flow as completed.
        if (requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    companion object {

        /**
         * The arguments bundle is empty, and nothing in this fragment reads it.
         */
        fun newInstance(): DeliveryMethodFragment {
            val fragment = DeliveryMethodFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Requires the host activity to be a BaseActivity; any other host makes the cast throw
     * ClassCastException.
     */
    fun setError(msg: String){
        (activity!! as BaseActivity).showMessageError(msg)
    }
}
