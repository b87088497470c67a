/*
 * Shows a paged list of places for the user to pick one, then opens the product list for the
 * chosen place. When the view is created, the fragment gets a presenter through PresenterUtils if
 * none has been set, builds the RecyclerView and asks for places that have products and support
 * pickup or delivery. The presenter answers through setListPlaces, and scrolling near the end asks
 * for the next page using the stored next cursor. Tapping a row updates selectPlace and
 * positionPlace. The next menu item either builds an empty PaymentCart itself for subscriptions or
 * asks the presenter for one, which comes back through setPaymentCart. Both paths store the cart
 * in SessionManager before opening products.
 */
package com.evvotec.view.places.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.RecyclerViewScrollListener
import com.evvotec.models.Offer_DTO
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.util.DeliveryMethods
import com.evvotec.util.PresenterUtils
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.places.adapters.PlaceChooseAdapter
import com.evvotec.view.places.contracts.ListPlacesContract
import com.evvotec.view.products.activities.ListProductActivity

import kotlinx.android.synthetic.main.fragment_choose_places.*

class ChoosePlacesFragment : BaseFragment(), ListPlacesContract.View {

    internal var mPresenter: ListPlacesContract.Presenter? = null
    // Set and cleared only by showLoad/hideLoad; onLoadMore checks it so a second page request is
    // not sent while one is in flight.
    private var isLoadingView: Boolean = false

    internal var adapter: PlaceChooseAdapter? = null

    internal var sessionManager: SessionManager? = null

    // Cursor for the next page from the last response; it is null before the first page arrives
    // and after the last page.
    private var next: String? = null
    private var selectPlace: Place? = null
    private var isSubscription = false
    // Adapter index of the current selection, -1 until one is made; selectPlace uses it to reset
    // the old row.
    private var positionPlace: Int = -1
    internal var offer: Offer_DTO? = null

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_places, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Defaults to false when the fragment was created without arguments.
        isSubscription = arguments?.getBoolean("isSubscription", false) ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.finish()
            R.id.menu_next -> {
                // If a place is chosen but the adapter is still null, nothing happens; the error
                // is shown only when no place is chosen.
                if (adapter != null && selectPlace != null) {
                    if (isSubscription){
                        sessionManager?.paymentCart = PaymentCart(ArrayList(),selectPlace)
                        transitionToProducts()
                    } else {
                        mPresenter?.run {
                            val placeUid = selectPlace?.uid ?: ""
                            getPaymentCart(context!!, placeUid, mapOf("place_uid" to (selectPlace?.uid ?: "")))
                        }
                    }
                } else if (selectPlace == null) {
                    setError("debe elegir un local")
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a successful return from the products screen, which is started with this
        // same request code; msg and from are forwarded as empty strings when absent.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            var intent = Intent()
            intent.putExtra("msg", data?.getStringExtra("msg") ?: "")
            intent.putExtra("from", data?.getStringExtra("from") ?: "")
            activity?.run {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun initView() {
        super.initView()

        sessionManager = SessionManager(activity!!)

        rv_places.run {
            layoutManager = LinearLayoutManager(this@ChoosePlacesFragment.context, LinearLayoutManager.VERTICAL, false)
            // Row taps are routed to the private selectPlace, which keeps the highlighted row in
            // step with the stored selection.
            adapter = PlaceChooseAdapter(ArrayList(), true) { place, position ->
                selectPlace(place, position)
            }.also {
                // Inside run, adapter means the RecyclerView's property, so the fragment's own
                // field is set explicitly here.
                this@ChoosePlacesFragment.adapter = it
                it.items = ArrayList()
            }
        }
        rv_places.addOnScrollListener(object : RecyclerViewScrollListener() {
            override fun onLoadMore() {
                // Paging requires a presenter, no load in progress and a non-null cursor, so no
                // request is made after the last page.
                val loadMore = mPresenter != null && !isLoading() && next != null
                if (loadMore) {
                    mPresenter?.run {
                        getMorePlaces(activity!!, next)
                    }
                }
            }

            override fun onScrollUp() {
            }

            override fun onScrollDown() {
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mPresenter == null) {
            PresenterUtils.setListPlacesPresenter(activity, this)
        }
        initView()
        mPresenter?.run {
            // delivery_methods is one comma-joined value, the PICKUP uid followed by the DELIVERY
            // uid.
            getListPlaces(activity!!, "", company = true,
                    filters = mapOf("has_products" to "True", "delivery_methods" to DeliveryMethods.PICKUP.uid + "," + DeliveryMethods.DELIVERY.uid))
        }
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).run {
            showMessageError(msg)
        }
    }

    override fun setListPlaces(places: ArrayList<Place>, next: String?) {
        // The empty view appears only when an empty page comes back while no cursor is stored,
        // that is, on a first page with no results.
        if (places.size == 0 && this.next == null) {
            ll_empty.visibility = View.VISIBLE
        } else {
            ll_empty.visibility = View.GONE
        }
        // Auto-selects a lone result: if the first response holds exactly one place and the
        // adapter is empty, that place is marked selected at position 0, so next works without a
        // tap.
        if (places.size == 1 && this.next == null && (adapter == null || adapter?.items == null || adapter?.items?.isEmpty() == true)) {
            selectPlace = places[0]
            selectPlace?.select = true

            places[0] = selectPlace!!
            adapter?.additems(places)
            this@ChoosePlacesFragment.next = next // keep the next for load more.
            positionPlace = 0
        } else {
            adapter?.additems(places)
            this@ChoosePlacesFragment.next = next
        }
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) showLoad() else hideLoad()
    }

    override fun showLoad() {
        isLoadingView = true
        ll_loader_data?.visibility = View.VISIBLE
    }

    override fun hideLoad() {
        isLoadingView = false
        ll_loader_data?.visibility = View.GONE
    }

    // Calls setLoadingIndicator, so the loader is shown and isLoadingView is also set.
    override fun showLoaderPlaces() {
        ll_loader_data.visibility = View.VISIBLE
        setLoadingIndicator(true)
    }

    override fun hideLoaderPlaces() {
        ll_loader_data?.visibility = View.GONE
        setLoadingIndicator(false)
    }

    override fun setPresenter(presenter: ListPlacesContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun setPaymentCart(paymentCart: PaymentCart) {
        // The place on the returned cart is replaced with the current selection before the cart is
        // saved.
        paymentCart.let {
            it.place = selectPlace
            sessionManager?.paymentCart = it
            transitionToProducts()
        }
    }

    private fun transitionToProducts() {
        var intent = Intent(activity, ListProductActivity::class.java)
        intent.putExtra("placeUid", selectPlace?.uid ?: "")
        intent.putExtra("isSubscription", isSubscription)
        // Started for result so onActivityResult can pass a payment success back to the hosting
        // activity.
        startActivityForResult(intent, RequestMethods.PAYMENT_SUCCESS.requestCode)
    }

    private fun selectPlace(place: Place, position: Int){
        // Works on copies and writes them into the adapter with setItem. Tapping the place that is
        // already selected changes nothing, so a selection can be moved but not cleared.
        if (selectPlace == null) {
            selectPlace = place.copy()
            selectPlace?.select = true
            positionPlace = position
            adapter?.setItem(selectPlace, position)
        } else if (selectPlace?.uid != place.uid) {
            // The previous selection is written back at its old index with select false, so only
            // one row stays highlighted.
            var placeAux =  selectPlace?.copy()
            placeAux?.select = false
            adapter?.setItem(placeAux, positionPlace)

            selectPlace  = place.copy()
            selectPlace?.select = true
            positionPlace = position
            adapter?.setItem(selectPlace, position)
        }
    }

    companion object {
        /**
         * Puts the flag into the arguments Bundle, where onCreate reads it.
         */
        fun newInstance(isSubscription: Boolean): ChoosePlacesFragment {
            val args = Bundle()
            args.putBoolean("isSubscription", isSubscription)
            val fragment = ChoosePlacesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
