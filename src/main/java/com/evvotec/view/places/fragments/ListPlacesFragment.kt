/*
 * Shows a paged list of places and lets the user call each place or open it in a navigation app.
 * Arguments from newInstance are read in onCreate, and the presenter is attached in onViewCreated
 * before the first request. The presenter answers through the ListPlacesContract.View callbacks.
 * setListPlaces appends a page to the adapter and stores the next-page cursor, which the scroll
 * listener uses to request more. isLoadingView, toggled through setLoadingIndicator, keeps a
 * second page request from starting while one is pending.
 */
package com.evvotec.view.places.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.base.RecyclerViewScrollListener
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.models.ProgramPromotion
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.places.activities.MapLocalsActivity
import com.evvotec.view.places.adapters.PlaceAdapter
import com.evvotec.view.places.contracts.ListPlacesContract

class ListPlacesFragment : BaseFragment(), ListPlacesContract.View, OnSuccessClickObject<Place> {

    /**
     * True while a page request is in flight; onLoadMore skips while it is set.
     */
    private var isLoadingView = false
    internal var programPromotion: ProgramPromotion? = null
    /**
     * Cursor for the next page; null means no more pages, which stops onLoadMore.
     */
    private var next: String? = null
    internal var placesAdapter: PlaceAdapter?=null
    internal var mPresenter:ListPlacesContract.Presenter?=null
    internal var sessionManager:SessionManager?=null
    private var byCompany = false
    private var companyUid = ""
    companion object {
        /**
         * The promotion is passed as a JSON string so it fits in the Bundle; an empty string means
         * no promotion.
         */
        fun newInstance(
            programPromotion: String,
            byCompany:Boolean,
            companyUid: String = ""
        ) = ListPlacesFragment().apply {
            arguments = Bundle().apply {
                putString("programPromotion", programPromotion)
                putBoolean("byCompany", byCompany)
                putString("companyUid", companyUid)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sProgramPromotion = arguments?.getString("programPromotion", "")
        byCompany = arguments?.getBoolean("byCompany",false) ?: false
        companyUid = arguments?.getString("companyUid","") ?: ""
        val builder = Gson()
        // With an empty or missing argument programPromotion stays null, and onViewCreated then
        // takes the by-company branch.
        if (!sProgramPromotion.isNullOrEmpty()) {
            programPromotion = builder.fromJson(sProgramPromotion,ProgramPromotion::class.java)
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_location, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
            }
            R.id.menu_location -> {
                // Sends only the places loaded so far, as JSON under "places"; before initView has
                // run nothing happens.
                if (placesAdapter != null) {
                    val listPlaces = placesAdapter!!.items
                    val builder = Gson()
                    val sPlaces = builder.toJson(listPlaces)
                    val intent = Intent(activity, MapLocalsActivity::class.java)
                    intent.putExtra("places", sPlaces)
                    startActivity(intent)
                }
            }
        }
        return true
    }
    private fun renderToolbar() {
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as? TextView)?.visibility = View.INVISIBLE
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as? TextView)?.text = "Nuestras agencias"
        (activity?.findViewById<View>(R.id.cardView) as? CardView)?.visibility = View.INVISIBLE
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton)?.hide()
        (activity?.findViewById<View>(R.id.cl_place) as? ConstraintLayout)?.visibility = View.GONE
    }
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity!!)
        // The first callback dials the place and the second opens the map-app chooser.
        placesAdapter = PlaceAdapter(ArrayList(), true, { place -> doCall(place)
        },
        { place -> showMenuRoot(place) })
        placesAdapter!!.items = ArrayList()
        // Needs the inflated view, so this must run after onCreateView, as onViewCreated does.
        val rvList = view!!.findViewById<RecyclerView>(R.id.rv_places).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = placesAdapter
        }

        rvList.addOnScrollListener(object : RecyclerViewScrollListener() {
            override fun onScrollUp() {
            }

            override fun onScrollDown() {
            }

            override fun onLoadMore() {
                // Both checks are needed: the flag prevents duplicate requests, and a null cursor
                // means the last page was reached.
                if (!isLoading() && next != null) {
                    mPresenter?.getMorePlaces(activity!!, next)
                }
            }
        })
    }

    private fun showMenuRoot(place:Place) {
        val builder = AlertDialog.Builder(activity as Context)
        builder.setItems(R.array.map_options) { dialog, which ->
            var intent: Intent? = null
            if (which == 0) {
                // For example, latitude -12.1, longitude -77.0 and name Shop give
                // "geo:-12.1,-77.0?q=-12.1,-77.0(Shop)", with the name as the pin label.
                val gmmIntentUri = Uri.parse("geo:" + place.location?.latitude + "," + place.location?.longitude + "?q=" + place.location?.latitude + "," + place.location?.longitude + "(" + place.name + ")")
                intent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                intent?.setPackage("com.google.android.apps.maps")
                // Attempt to start an activity that can handle the Intent
                if (activity?.packageManager?.let { intent!!.resolveActivity(it) } != null) {
                    startActivity(intent)
                }

            } else {
                try {
                    val url = "waze://?ll=" + (place.location?.latitude ?: "").toDouble().
                    toString() + "," + (place.location?.longitude ?: "").toDouble().toString() +
                            "&&z=10"
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (ex: Exception) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                    startActivity(intent)
                }
            }
        }
        // Create the AlertDialog object and show it
        builder.create().show()

    }
    fun doCall(place: Place) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; an empty number does nothing.
        if (place.tel.isNotEmpty()) {
            val call = Uri.fromParts("tel", place.tel, null)
            val myAppIntent = Intent(Intent.ACTION_DIAL,call)
            startActivity(myAppIntent)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_explore_places, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mPresenter is set only through setPresenter, and every later call uses ?., so if it is
        // still null the list request is silently skipped.
        if (mPresenter == null) {
            PresenterUtils.setListPlacesPresenter(activity, this)
        }
        initView()
        // Runs after initView, so the host activity's toolbar views already exist when they are
        // hidden or relabeled.
        renderToolbar()
        val promotion = programPromotion
        // A promotion takes priority: its uid is queried with byCompany forced false. Otherwise an
        // empty uid is sent together with the company filter.
        if (promotion != null) {
            mPresenter?.getListPlaces(activity!!, promotion.promotion_uid, false)
        } else {
            mPresenter?.getListPlaces(activity!!, "",byCompany,companyUid = companyUid)
        }
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun hideLoaderPlaces() {
        val llLoaderData = view?.findViewById<LinearLayout>(R.id.ll_loader_data)
        llLoaderData?.visibility = View.GONE
        setLoadingIndicator(false)
    }

    /**
     * Appends rather than replaces, so pages accumulate. The cursor is overwritten each time, and
     * a null value ends paging.
     */
    override fun setListPlaces(places: ArrayList<Place>, next: String?) {
        placesAdapter?.additems(places)
        this.next = next
    }

    /**
     * No-op: this screen does not use the payment cart.
     */
    override fun setPaymentCart(paymentCart: PaymentCart) {}

    override fun showLoaderPlaces() {
        val llLoaderData = view!!.findViewById<LinearLayout>(R.id.ll_loader_data)
        llLoaderData?.visibility = View.VISIBLE
        setLoadingIndicator(true)
    }

    /**
     * Read by the presenter and by onLoadMore to gate page requests.
     */
    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun showLoad() {
        isLoadingView = true
    }

    override fun hideLoad() {
        isLoadingView = false
    }

    /**
     * Lets the presenter skip view updates once the fragment is detached.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    /**
     * Routes the loader's visibility into the isLoadingView flag, so showLoaderPlaces and
     * hideLoaderPlaces also gate pagination.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun setPresenter(presenter: ListPlacesContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * No-op: item taps are handled by the adapter callbacks passed in initView.
     */
    override fun onClickObject(dto: Place) {
    }
}
