/*
 * Lets the user set up a subscription for the place stored in the session cart: pick a delivery
 * method (which loads that method's time intervals), toggle any number of days, and pick one
 * interval. onViewCreated loads the cart and place before initView builds the three adapters. Each
 * single-choice selection is kept as a copy together with its adapter position, so the previous
 * row can be unmarked. The next menu action checks the choices, writes them into the stored cart
 * and opens the next screen for a result, which is passed back to the host activity on success.
 */
package com.evvotec.view.subscriptions.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.DeliveryMethod
import com.evvotec.models.IntervalSubscription
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.models.SubscriptionInfo
import com.evvotec.util.FromDelivery
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.delivery.DeliveryActivity
import com.evvotec.view.delivery_methods.adapters.DeliveryMethodsAdapter
import com.evvotec.view.subscriptions.SubscriptionResumeActivity
import com.evvotec.view.subscriptions.adapters.DayAdapter
import com.evvotec.view.subscriptions.adapters.IntervalAdapter

class SubscriptionOptionsFragment(): BaseFragment() {

    /**
     * Stays null until onCreateOptionsMenu runs. It is kept so onActivityResult can retitle the
     * next item.
     */
    private var menu: Menu? = null
    private var deliveryMethodAdapter: DeliveryMethodsAdapter? = null
    private var dayAdapter: DayAdapter? = null
    private var intervalAdapter: IntervalAdapter? = null
    /**
     * Copy of the chosen method with select set to true. Null means nothing is chosen yet, which
     * both addIntervals and the next action check.
     */
    private var deliveryMethodSelect: DeliveryMethod? = null
    private var intervalSubscription: IntervalSubscription? = null
    private var place: Place? = null
    var paymentCart: PaymentCart? = null
    lateinit var sessionManager: SessionManager
    /**
     * Both positions stay -1 until the first pick and are only read once a selection has set them.
     */
    private var positionInterval: Int = -1
    private var positionDeliveryMethod: Int = -1

    /**
     * Chooses the interval list by the method's type. "delivery" uses the place's delivery
     * intervals and any other type uses its pickup intervals. A null place or null list gives an
     * empty list, which shows the error card instead of the list.
     */
    private fun addIntervals(){
        if(deliveryMethodSelect == null) {
            requireView().findViewById<CardView>(R.id.card_error_intervals)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_error_intervals).text = "Seleccionar un tipo de pedido"
            requireView().findViewById<RecyclerView>(R.id.rv_intervals)?.visibility = View.GONE
        }
        else{
            // The previous interval belonged to the old list, so it is cleared. The next action
            // then requires a fresh pick.
            intervalSubscription = null
            var intervals =  place?.subscription_pickup_intervals?.toMutableList() ?: mutableListOf()
            if (deliveryMethodSelect?.type == "delivery") {
                intervals = place?.subscription_delivery_intervals?.toMutableList() ?: mutableListOf()
            }
            if(intervals.size > 0){
                requireView().findViewById<CardView>(R.id.card_error_intervals)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_intervals)?.visibility = View.VISIBLE
                // Clearing before adding replaces the rows rather than appending to them.
                intervalAdapter?.clear()
                intervalAdapter?.additems(intervals)
            }
            else {
                requireView().findViewById<CardView>(R.id.card_error_intervals)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_intervals)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_error_intervals).text = "No hay intervalos para la opción de pedido seleccionada"
            }
        }
    }

    /**
     * Works like a radio group. Picking a method with the same uid does nothing. For example,
     * tapping row 2 first stores a selected copy, updates row 2 and loads its intervals. Tapping
     * row 0 with another uid then writes an unselected copy back to row 2, marks row 0 and reloads
     * the intervals.
     */
    private fun selectMethod(method: DeliveryMethod, positionMethod: Int){
        if(deliveryMethodSelect == null){
            deliveryMethodSelect = method.copy()
            deliveryMethodSelect?.select = true
            positionDeliveryMethod = positionMethod
            deliveryMethodAdapter?.setItem(deliveryMethodSelect, positionMethod)
            addIntervals()
        } else {
            if(deliveryMethodSelect?.uid != method.uid) {
                // A copy of the old choice with select false is written back at the stored
                // position so that row shows as unselected. This relies on positionDeliveryMethod
                // still pointing at that row.
                var previousMethod = deliveryMethodSelect?.copy()
                previousMethod?.select = false
                deliveryMethodAdapter?.setItem(previousMethod, positionDeliveryMethod)
                deliveryMethodSelect = method.copy()
                deliveryMethodSelect?.select = true
                positionDeliveryMethod = positionMethod
                deliveryMethodAdapter?.setItem(deliveryMethodSelect, positionMethod)
                addIntervals()
            }
        }
    }

    override fun initView() {
        super.initView()
        // Uses the same radio logic as selectMethod for intervals, but reloads nothing.
        intervalAdapter = IntervalAdapter(mutableListOf()) { interval, position ->
            if (intervalSubscription == null) {
                intervalSubscription = interval.copy()
                intervalSubscription?.select = true
                positionInterval = position
                intervalAdapter?.setItem(intervalSubscription, position)
            } else {
                if(intervalSubscription?.uid != interval.uid){
                    var beforeItem = intervalSubscription?.copy()
                    beforeItem?.select = false
                    intervalAdapter?.setItem(beforeItem, positionInterval)
                    intervalSubscription = interval.copy()
                    intervalSubscription?.select = true
                    positionInterval = position
                    intervalAdapter?.setItem(intervalSubscription, positionInterval)
                }
            }
        }

        // If the place or its methods list is null, the adapter starts with an empty list.
        var deliveryMethodList = place?.subscription_delivery_methods?.toMutableList() ?: mutableListOf()
        deliveryMethodAdapter = DeliveryMethodsAdapter(deliveryMethodList) { method, position ->
            selectMethod(method, position)
        }

        // toMutableList copies only the list. The day objects are shared with the place, so
        // toggling a day changes those objects too.
        var selectedDays = place?.selectedDays?.toMutableList() ?: mutableListOf()
        dayAdapter = DayAdapter(selectedDays) { item, position ->
            item.select = !item.select
            dayAdapter?.setItem(item, position)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_delivery_methods)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = deliveryMethodAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rv_frequency)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = dayAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rv_intervals)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = intervalAdapter
        }
        // No method is selected on the first call, so this shows the prompt to choose an order
        // type.
        addIntervals()
    }

    companion object {
        fun newInstance() =
            SubscriptionOptionsFragment().apply {
                // The arguments bundle is empty and nothing here reads it.
                arguments = Bundle()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success, the msg and from extras (empty strings when missing) are passed back to the
        // host activity, which then finishes. Any other result retitles next with the product
        // count of the cart loaded in onViewCreated, for example "Suscribirse(3)".
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode){
            var intent = Intent()
            intent.putExtra("msg", data?.getStringExtra("msg") ?: "")
            intent.putExtra("from", data?.getStringExtra("from") ?: "")
            this.activity?.setResult(Activity.RESULT_OK, intent)
            this.activity?.finish()
        } else {
            menu?.findItem(R.id.menu_next)?.let {
                it.title = "Suscribirse(${paymentCart?.products?.size ?: 0})"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscription_options, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so all menu clicks are treated as handled.
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
            }
            R.id.menu_next -> {
                // The cart is re-read from the session here. Checks run in order (products, days,
                // method, interval), and only the first failing check shows its message.
                if(sessionManager.getPaymentCart().products.size > 0){
                    val selectDays = dayAdapter?.items?.filterTo(mutableListOf()) { it.select } ?: mutableListOf()
                    if (selectDays.isEmpty()) {
                        setError("No ha seleccionado ningún día")
                    } else if(deliveryMethodSelect == null){
                        setError("No ha seleccionado un método de recojo/envío")
                    } else if(intervalSubscription == null){
                        setError("No ha seleccionado un horario de recojo/envío")
                    } else {
                        // intervalSubscription was checked for null in the branch above, so the
                        // assertion holds here.
                        var subscriptionInfo = SubscriptionInfo(
                            frequency = selectDays,
                            range = intervalSubscription!!
                        )
                        // The cart is read again, changed and written back through setPaymentCart,
                        // so the next screen gets subscriptionInfo and the delivery method from
                        // the session.
                        var shoppingCart = sessionManager.getPaymentCart()
                        shoppingCart.apply {
                            this.subscriptionInfo = subscriptionInfo
                            deliveryMethod = deliveryMethodSelect
                        }
                        sessionManager.setPaymentCart(shoppingCart)
                        // Both destinations use the same request code, so onActivityResult handles
                        // their results the same way.
                        if(deliveryMethodSelect?.type == FromDelivery.DELIVERY.type){
                            startActivityForResult(Intent(requireActivity(), DeliveryActivity::class.java).apply {
                                putExtra("isSubscription", true)
                            }, RequestMethods.PAYMENT_SUCCESS.requestCode)
                        } else {
                            startActivityForResult(Intent(requireActivity(), SubscriptionResumeActivity::class.java), RequestMethods.PAYMENT_SUCCESS.requestCode)
                        }
                    }
                } else {
                    setError("No existen productos en el carrito")
                }
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // sessionManager is lateinit and must be set before initView and the next action use it.
        // Using it earlier throws.
        sessionManager = SessionManager(requireActivity())
        paymentCart = sessionManager.getPaymentCart()
        place = sessionManager.getPaymentCart().place
        initView()
    }

    /**
     * Casts the host to BaseActivity. A host of any other type makes the cast fail.
     */
    fun setError(msg: String) {
        (requireActivity() as BaseActivity).showMessageError(msg)
    }

}
