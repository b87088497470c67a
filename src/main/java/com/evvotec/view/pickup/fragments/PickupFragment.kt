/*
 * Lets the user pick a day in the coming week and a pickup time interval, then hands the choice on
 * to the payment screen. When the view is created, initView reads the cart from SessionManager,
 * builds the list adapter and the presenter, and asks the presenter for the chosen day's
 * timetable. The presenter answers through setTimetable, showLoad and hideLoad. The selection
 * lives in the interval and position fields, and getTimetable resets both whenever the day
 * changes. A successful payment result closes the hosting activity with RESULT_OK.
 */
package com.evvotec.view.pickup.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Interval
import com.evvotec.models.PaymentCart
import com.evvotec.util.FromDelivery
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.util.getDateFormatNormal
import com.evvotec.util.getDateFormatPoint
import com.evvotec.view.payment_method.activities.PaymentMethodActivity
import com.evvotec.view.pickup.adapters.PickupAdapter
import com.evvotec.view.pickup.contracts.PickupContract
import com.evvotec.view.pickup.presenters.PickupPresenter

import kotlinx.android.synthetic.main.fragment_pickup_hour.*

import java.util.Calendar
import java.util.Date

class PickupFragment : BaseFragment(), PickupContract.View {

    private var sessionManager: SessionManager? = null
    private var mPresenter: PickupContract.Presenter? = null
    private var isLoadingView: Boolean = false
    private var interval: Interval? = null
    private var paymentCart: PaymentCart? = null
    private var adapter: PickupAdapter? = null
    /**
     * Minus one means no interval is selected; otherwise it is the adapter index of interval, and
     * taps on that same index are ignored.
     */
    private var position: Int = -1
    private var placeUid: String = ""
    private var date: Date = Date()


    private fun getTimetable() {
        // Clearing the selection before each request stops an interval from a previously viewed
        // day from being sent to payment.
        position = -1
        interval = null
        adapter?.clear()
        // from_date and to_date are the same formatted day, so each request asks for one day's
        // intervals only.
        mPresenter?.getTimetable(
            activity as Context,
            mapOf(
                "from_date" to "${getDateFormatNormal(date)}",
                "to_date" to "${getDateFormatNormal(date)}"
            )
        )
    }

    private fun goToPayment() {
        // With nothing selected, the host activity shows an error and no navigation happens.
        if (interval != null) {
            val intent = Intent(activity as Context, PaymentMethodActivity::class.java)
            intent.putExtra("date", getDateFormatNormal(date))
            intent.putExtra("from", FromDelivery.PICKUP.type)
            intent.putExtra("interval", Gson().toJson(interval))
            // This request code is the one onActivityResult checks before finishing the activity.
            startActivityForResult(intent, RequestMethods.PAYMENT_SUCCESS.requestCode)
        } else
            setError("Seleccionar un intervalo para recoger producto")
    }

    // Offers today plus the following six days.
    private fun showDatePickerDialog() {
        val list = ArrayList<Date>()
        val c = Calendar.getInstance()
        var date = c.time
        list.add(date)
        // The counter runs from 7 down to 2, so six days are added after today, giving seven
        // dates; list and dates share indices, so the tapped row maps back to its Date.
        var menu = 7
        while (menu > 1) {
            c.add(Calendar.DAY_OF_YEAR, 1)
            date = c.time
            list.add(date)
            menu--
        }
        val dates = mutableListOf<String>()
        for (dateX in list) {
            dates.add(getDateFormatPoint(dateX))
        }
        val ss = dates.toTypedArray()

        AlertDialog.Builder(activity)
            .setItems(ss) { dialog, which ->
                tv_day.text = ss[which]
                // The qualifier is needed because a local variable named date shadows the field
                // inside this method.
                this.date = list[which]
                getTimetable()
                dialog.dismiss()
            }
            .show()
    }

    private fun updatePrices() {
        tv_day.text = getDateFormatPoint(date)
        // The cart total is printed with two decimals after the prefix, for example 12.5 becomes
        // S/12.50.
        tv_total.text = "S/${String.format("%.2f", paymentCart?.total)}"
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity as Context)
        paymentCart = sessionManager?.paymentCart
        // Falls back to an empty string when the cart or its place is absent.
        placeUid = sessionManager?.paymentCart?.place?.uid ?: ""
        rv_list.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        adapter = PickupAdapter(
            ArrayList()
        ) { interval: Interval, pos: Int ->
            if (pos != position) {
                // Deselect the previously chosen interval before marking the new one
                if (this@PickupFragment.interval != null) {
                    // A copy of the old interval, marked unselected, replaces the entry at the old
                    // position, while the tapped interval itself is marked selected and stored.
                    val previousInterval: Interval? = this@PickupFragment.interval?.copy()
                    previousInterval?.select = false
                    adapter?.setItem(previousInterval, position)
                }
                interval.select = true
                position = pos
                this@PickupFragment.interval = interval
                adapter?.setItem(interval, pos)
            }
        }
        rv_list.adapter = adapter
        // A presenter is built here only if none was already supplied through setPresenter.
        if (mPresenter == null)
            mPresenter = PickupPresenter(this, SessionManager(activity as Context))
        // Every fresh view starts on today, so a day picked earlier is not kept when the view is
        // rebuilt.
        date = Date()
        tv_day.text = getDateFormatPoint(date)
        updatePrices()
        getTimetable()
        cv_select_day.setOnClickListener {
            showDatePickerDialog()
        }
        btn_add_shopping_cart.setOnClickListener {
            goToPayment()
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
        // Both checks must hold, so a cancelled payment leaves this screen open for another
        // choice.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_pickup_hour, container,
            false
        )
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.finish()
            R.id.menu_next -> goToPayment()
        }
        // True is returned for every item, so ids that match neither branch are still treated as
        // handled.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references used by initView need the inflated layout, so setup runs
        // here rather than in onCreate.
        sessionManager = SessionManager(activity as Context)
        initView()
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    /**
     * Safe calls on the loader let this run even when the view is gone, and isLoadingView keeps
     * isLoading in step with what is shown.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            ll_general_loader?.visibility = VISIBLE
            isLoadingView = true
        } else {
            ll_general_loader?.visibility = GONE
            isLoadingView = false
        }
    }

    override fun setTimetable(timetable: List<Interval>) {
        // For an empty day only the placeholder is shown, and the list keeps the contents left by
        // the adapter clear in getTimetable.
        if (timetable.isEmpty()) {
            ll_empty.visibility = VISIBLE
        } else {
            ll_empty.visibility = GONE
            adapter?.items = timetable.toMutableList()
            adapter?.notifyDataSetChanged()
            tv_day.text = getDateFormatPoint(date)
        }
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }

    override fun setPresenter(presenter: PickupContract.Presenter) {
        mPresenter = presenter
    }

    companion object {
        fun newInstance(): PickupFragment {
            val fragment = PickupFragment()
            // The arguments bundle is attached empty, so the fragment takes all its data from the
            // session.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
