/*
 * Shows a selectable list of areas grouped under their countries and saves the chosen area through
 * the presenter. onViewCreated builds the progress dialog and the RecyclerView with an
 * AreaAdapter, then asks the presenter for countries. setCountries stores the country count in
 * numbersOperations and requests the areas of each country. Each setAreas call adds a country
 * header and hands the list to the adapter, revealing ll_data only when numbersOperations is zero.
 * The save button sends the adapter's selected area to the presenter, and successAreaSetter then
 * either opens BaseMainActivity or returns a result.
 */
package com.evvotec.view.areas.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.BuildConfig
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.adapters.AreaAdapter
import com.evvotec.view.areas.adapters.handlers.CountryItem
import com.evvotec.view.areas.adapters.handlers.ListItemArea
import com.evvotec.view.areas.contracts.AreaContract

import kotlinx.android.synthetic.main.fragment_areas.*

class ListAreasWithCountryFragment: BaseFragment(), AreaContract.View {
    companion object {
        val RESULT_OK: Int = 5476
        fun newInstance(): ListAreasWithCountryFragment {
            val fragment = ListAreasWithCountryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * The fromLoad flag decides in successAreaSetter whether the main screen is launched or a
         * result is returned to the caller.
         */
        fun newInstance(fromLoad: Boolean): ListAreasWithCountryFragment {
            val fragment = ListAreasWithCountryFragment()
            val args = Bundle()
            args.putBoolean("fromLoad", fromLoad)
            fragment.arguments = args
            return fragment
        }

    }
    lateinit var areaAdapter: AreaAdapter
    internal var mPresenter: AreaContract.Presenter? = null
    internal var dialog: ProgressDialog? = null
    lateinit var sessionManager: SessionManager
    internal var isLoading: Boolean = false

    internal var fromLoad: Boolean = false
    // Set to the country count in setCountries and lowered by updateOperations. For example, 3
    // countries give 3, and after three decrements setAreas sees 0.
    var  numbersOperations: Int = 0
    override fun isActive(): Boolean {
        return isAdded
    }
    // Unlike hideUpdate, this also hides the ll_load panel.
    override fun hideLoad() {
        isLoading = false
        dialog?.dismiss()
        ll_load?.visibility = View.GONE
    }
    override fun isLoading(): Boolean {
        return isLoading
    }
    override fun hideUpdate() {
        isLoading = false
        dialog?.dismiss()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(com.evvotec.R.layout.fragment_areas, container, false)
    }

    // The dialog is dismissed on pause and stop so it does not stay attached while the fragment is
    // not visible.
    override fun onPause() {
        dialog?.dismiss()
        super.onPause()
    }

    override fun onStop() {
        dialog?.dismiss()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog = ProgressDialog(context)
        val arguments = arguments
        if(arguments != null) {
            // When the fragment is built with the no-argument newInstance, the key is absent, so
            // getBoolean yields false.
            fromLoad = arguments.getBoolean("fromLoad")
        }
        dialog?.isIndeterminate = true
        dialog?.setMessage("Actualizando información...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(com.evvotec.R.drawable.circle_progress))
        sessionManager = (SessionManager(activity!!))

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mLayoutManager.isAutoMeasureEnabled = true
        rv_areas.layoutManager = mLayoutManager

        // mPresenter is assigned only in setPresenter. If it is still null after this point, every
        // mPresenter?. call below does nothing.
        if (mPresenter == null) {
            PresenterUtils.setListAreaPresenter(this.activity, this)
        }

        btnSave.setOnClickListener{
            val areaSelect = areaAdapter.getAreaSelect()
            // With no selection, an error message is shown instead of calling the presenter.
            if(areaSelect != null) {
                mPresenter?.setArea(this.activity as Context, areaSelect)
            } else {
                setError("Debes escoger una ciudad primero")
            }
        }
        val list = ArrayList<ListItemArea>()
        // Tapping an area marks it selected and passes it to the adapter.
        val o: OnSuccessClickObject<Area> = (object : OnSuccessClickObject<Area> {
            override fun onClickObject(dto: Area) {
                dto.isSelect = true
                areaAdapter.selectItem(dto)
            }
        })
        areaAdapter = AreaAdapter(list, o);
        val userBederr = sessionManager.userBederr
        // Preselects the area stored for the session user. This is null when there is no user.
        areaAdapter.selectArea = userBederr?.area
        rv_areas.adapter = areaAdapter
        mPresenter?.getCountries(this.activity as Context)
        // In DIPPO builds, the save button is shown and the country label shows the main country
        // name or an empty string. Tapping the label fetches the countries again.
        if (BuildConfig.DIPPO) {
            btnSave.visibility = View.VISIBLE
            tv_btn_country.text = sessionManager.mainCountry?.name ?: ""
            tv_btn_country.setOnClickListener {
                mPresenter?.getCountries(this.activity as Context)
            }
        }

    }

    override fun setAreas(areas: ArrayList<ListItemArea>) {

    }

    override fun setCountries(countries: List<Country>) {
        // The count is set before any request is sent so setAreas can compare against it. An empty
        // list leaves it at 0 and sends no area requests.
        numbersOperations = countries.size
        countries.forEach {
            if (mPresenter != null) {
                mPresenter?.getAreasByCountry(activity as Context, it)
            }
        }
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }


    override fun setLoadingIndicator(visible: Boolean) {
        if(visible) {
            showLoad()
        }    else {
            hideLoad()
        }    }

    override fun showLoad() {
        isLoading = true
        ll_load?.visibility = View.VISIBLE
        ll_data?.visibility = View.GONE
    }

    override fun showUpdate() {
        isLoading = true
        dialog?.show()
    }

    override fun successAreaSetter(area_dto: Area) {
        // With fromLoad, BaseMainActivity is started and this activity finished. Otherwise
        // Activity.RESULT_OK is set with an empty intent before finishing.
        if (fromLoad) {
            startActivity(Intent(activity, BaseMainActivity::class.java))
            activity?.finish()
        } else {
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }
    override fun updateOperations() {
        // Called once per finished country request. The value is not clamped at zero.
        numbersOperations--
    }
    override fun setAreas(areas: ArrayList<ListItemArea>, country: Country) {
        // The country header goes at index 0 so its row precedes that country's areas.
        areas.add(0, CountryItem(country))
        areaAdapter.setItems(areas)
        // The data is shown only once every pending country request has finished
        if(numbersOperations == 0) {
            ll_load.visibility = View.GONE
            ll_data.visibility = View.VISIBLE
            isLoading = false
        } else {
            // While country requests are still pending, both the load panel and the data panel
            // stay hidden.
            ll_load.visibility = View.GONE
            ll_data.visibility = View.GONE
        }
    }

    override fun setPresenter(presenter: AreaContract.Presenter) {
        mPresenter = presenter
    }
}
