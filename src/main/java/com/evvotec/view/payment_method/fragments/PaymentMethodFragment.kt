/*
 * Shows the payment methods offered by the cart's place and lets the user mark one. It then either
 * sends an in-place order through the presenter or opens the card payment screen. The cart is read
 * from SessionManager when the view is created, while the pickup date and interval come from
 * fragment arguments. The current choice lives in paymentMethodSelect and position and is pushed
 * to the adapter as copies. A successful in-place order (successOrder) and an OK result from the
 * card screen both end the host activity with RESULT_OK.
 */
package com.evvotec.view.payment_method.fragments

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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.data.handlers.SelectedInterval
import com.evvotec.models.Interval
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentMethod
import com.evvotec.util.DeliveryMethods
import com.evvotec.util.FromDelivery
import com.evvotec.util.FromPayment
import com.evvotec.util.PaymentMethods
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.payment_method.adapters.PaymentMethodAdapter
import com.evvotec.view.payment_method.contracts.PaymentMethodContract
import com.evvotec.view.payment_method.presenter.PaymentMethodPresenter
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity

class PaymentMethodFragment : BaseFragment(),
    PaymentMethodContract.View {

    /**
     * Copy of the chosen method with select set to true. It stays null until the user taps one,
     * and sendOrder refuses to go on while it is null.
     */
    private var paymentMethodSelect: PaymentMethod? = null
    private var date: String? = null
    private var interval : Interval? = null
    private var from = ""

    private var isLoadingView = false
    internal var mPresenter : PaymentMethodContract.Presenter? = null
    /**
     * Adapter index of paymentMethodSelect, used to clear its mark when another method is chosen;
     * -1 means nothing has been chosen yet.
     */
    private var position = -1
    private var paymentCart: PaymentCart? = null
    internal var adapter: PaymentMethodAdapter? = null

    internal var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only a pickup flow reads a date and interval from the arguments. For any other value
        // both stay null, so goToPaymentCard forwards neither extra.
        from = arguments?.getString("from","") ?: ""
        if (from == FromDelivery.PICKUP.type){
            date =  arguments?.getString("dateStr","") ?: ""
            // The interval argument is an Interval serialized as JSON; a null or blank string
            // leaves interval null instead of handing Gson empty input.
            arguments?.getString("interval","")?.let { intervalString ->
                if(intervalString.isNotBlank())
                    interval = Gson().fromJson(intervalString, Interval::class.java)
            }
        }else{
            date =  null
            interval = null
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cart must be loaded before initView, which reads it for the total and the method
        // list. The presenter is built last, and createOrderInPlace does nothing while mPresenter
        // is null.
        sessionManager =  SessionManager(requireActivity())
        paymentCart = sessionManager?.paymentCart
        initView()
        mPresenter = PaymentMethodPresenter(this,sessionManager ?: SessionManager(requireActivity()))
    }

    private fun createOrderInPlace() {

       val carShop = paymentCart
        val deliveryMethod = carShop?.deliveryMethod
        val deliveryInfo = carShop?.delivery_info
        var deliveryUbigeo : String? = null
        var contactPhone : String? = null
        var shipAddres: String? = null
        var refAddres : String? = null
        var pickupInterval : SelectedInterval? = null
        // Without a delivery method or a presenter, no order is sent and no error is shown.
        if(deliveryMethod != null && mPresenter != null) {

            // Pickup orders carry a SelectedInterval, and any missing date, start or end becomes
            // an empty string.
            if (deliveryMethod.uid == DeliveryMethods.PICKUP.uid)
                pickupInterval = SelectedInterval(
                    date = date ?: "",
                    starts = interval?.starts ?: "",
                    ends = interval?.ends ?: ""
                )

            // Locality, phone and address fields are filled only for delivery with delivery_info
            // present; otherwise they go out as null.
            if (deliveryMethod.uid == DeliveryMethods.DELIVERY.uid && deliveryInfo != null) {
                deliveryUbigeo = deliveryInfo.delivery_locality?.uid
                contactPhone = deliveryInfo.contact_phone
                shipAddres = deliveryInfo.shipping_address
                refAddres = deliveryInfo.reference_address
            }

            mPresenter?.order(
                requireActivity(),
                OrderRequest(
                    payment_method = paymentMethodSelect?.uid ?:"",
                    delivery_method = deliveryMethod.uid,
                    selected_interval = pickupInterval,
                    delivery_locality = deliveryUbigeo,
                    shipping_address = shipAddres,
                    contact_phone = contactPhone,
                    reference_address = refAddres
                )
            )
        }
    }

    private fun goToPaymentCard() {
        // The interval is serialized back to the same JSON form that onCreate reads, and the date
        // is attached only alongside it. The request code is what onActivityResult matches to
        // close this screen.
        val intent = Intent(requireActivity(), PaymentShoppingCartActivity::class.java)
        if(interval != null) {
            intent.putExtra("interval", Gson().toJson(interval))
            intent.putExtra("date",date)
        }
        intent.putExtra("payment_method_uid", paymentMethodSelect?.uid ?: "")
        intent.putExtra("from", FromPayment.SHOPPING_CART.uid)
        startActivityForResult(intent,RequestMethods.PAYMENT_SUCCESS.requestCode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                activity?.finish()
            }
            R.id.menu_next -> sendOrder()

        }
        // Every item is reported as handled, including ones not matched above.
        return true

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu_next item and the btn_next button both lead to sendOrder.
        inflater.inflate(R.menu.menu_next,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Works on copies and pushes them to the adapter with setItem. Example: with nothing chosen, a
     * tap at 2 marks a copy there and sets position to 2. A later tap at 0 with a different uid
     * puts an unmarked copy back at 2 and a marked one at 0. Tapping the already chosen uid
     * changes nothing, so a choice can't be cleared.
     */
    private fun selectMethod(method: PaymentMethod, positionMethod: Int) {
        val selectPayment = paymentMethodSelect
        if(selectPayment == null){
            paymentMethodSelect = method.copy()
            paymentMethodSelect?.select = true
            position = positionMethod
            adapter?.setItem(paymentMethodSelect,positionMethod)
        }else{
            if(selectPayment.uid != method.uid){
                val select = selectPayment.copy()
                select.select = false
                adapter?.setItem(select,position)
                val selectNew = method.copy()
                paymentMethodSelect = selectNew
                paymentMethodSelect?.select = true
                position = positionMethod
                adapter?.setItem(paymentMethodSelect,positionMethod)
            }
        }

    }

    private fun sendOrder() {
        // Dispatches on the chosen method's type: in-place orders go to the presenter, card
        // payments open the card screen, and any other type does nothing.
        if(paymentMethodSelect == null){
            setError("Debe seleccionar un método de pago")
        }else{
            if(paymentMethodSelect?.type == PaymentMethods.IN_PLACE.type) {
                createOrderInPlace()
            }else{
                if (paymentMethodSelect?.type == PaymentMethods.PAYMENT_CARD.type) {
                    goToPaymentCard()
                }
            }
        }
    }

    private fun updatePrices(){

        // The total is shown with two decimals, so 12.5 becomes S/12.50.
        requireView().findViewById<TextView>(R.id.tv_total).text = "S/${"%.2f".format(paymentCart?.total)}"

    }

    override fun setError(msg: String) {
        (requireActivity() as BaseActivity)
            .showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible){
            showLoad()
        }else{
            hideLoad()
        }
    }

    override fun showLoad(){
        // isLoadingView tracks the loader's visibility so isLoading can report it without querying
        // the view.
        requireView().findViewById<LinearLayout?>(R.id.ll_general_loader)?.visibility = View.VISIBLE
        isLoadingView = true
    }
    override fun hideLoad(){
        requireView().findViewById<LinearLayout?>(R.id.ll_general_loader)?.visibility = View.GONE
        isLoadingView = false
    }

    override fun isActive()
            = isAdded
    override fun isLoading(): Boolean
            = isLoadingView
    override fun initView() {
        super.initView()
        updatePrices()
        requireView().findViewById<RecyclerView>(R.id.rv_methods).layoutManager  =  LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Methods come from the cart's place; with no cart or place the list is empty and nothing
        // can be selected.
        val methods = paymentCart?.place?.payment_methods?.toMutableList() ?: mutableListOf()
        adapter = PaymentMethodAdapter(methods) { method, pos ->
            selectMethod(method, pos)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_methods).adapter = adapter
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            sendOrder()
        }


    }

    override fun setPresenter(presenter: PaymentMethodContract.Presenter) {
        mPresenter = presenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the card payment request closes this screen and passes RESULT_OK
        // on to the host's caller. Any other result leaves the user here to choose again.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
                val mIntent = Intent()
                activity?.setResult(
                    Activity.RESULT_OK,
                    mIntent
                )
                activity?.finish()
            }
        }
    }
    override fun successOrder() {
        // Ends the flow the same way as a successful card payment, so the caller sees RESULT_OK
        // either way.
        val mIntent = Intent()
        activity?.setResult(
            Activity.RESULT_OK,
            mIntent
        )
        activity?.finish()
    }

    companion object {
        /**
         * Values are stored under the keys onCreate reads. interval should be an Interval in JSON
         * form, or null or blank for none.
         */
        fun newInstance(
            from: String,
            dateStr: String?,
            interval: String?
        ) =
            PaymentMethodFragment().apply {
                arguments = Bundle().apply {
                    putCharSequence("from", from)
                    putCharSequence("dateStr", dateStr)
                    putCharSequence("interval", interval)
                }
            }
    }
}
