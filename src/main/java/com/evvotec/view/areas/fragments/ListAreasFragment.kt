/*
 * Lists areas in a RecyclerView and lets the user pick one, and in DIPPO builds lets them switch
 * the country first. onViewCreated builds a progress dialog and an adapter, then asks the
 * presenter for the areas of the session's main country. Tapping an unselected area marks it and
 * sends it to the presenter, whose success callback either opens the main activity or finishes
 * with a result. Two loading styles share the isLoading flag: showLoad/hideLoad swap the inline
 * ll_load/ll_data panels, while showUpdate/hideUpdate show a modal dialog.
 */
package com.evvotec.view.areas.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.adapters.AreaAdapter
import com.evvotec.view.areas.adapters.handlers.ListItemArea
import com.evvotec.view.areas.contracts.AreaContract
import kotlinx.android.synthetic.main.fragment_areas.*

class ListAreasFragment : BaseFragment(), AreaContract.View {

    // Created in onViewCreated and dismissed on pause, on stop, and by hideLoad/hideUpdate, so it
    // never stays on screen once the fragment leaves the foreground.
    internal var dialog: ProgressDialog? = null

    // Read from the "fromLoad" argument; it decides which exit successAreaSetter takes.
    internal var fromLoad = false

    /**
    * Si Se Está Cargando Algo Se Pone Como Verdadero Sino Como Falso
    */
    internal var isLoading: Boolean = false
        private set
    override fun isLoading(): Boolean = isLoading

    lateinit var sessionManager: SessionManager

    // Stays null until setPresenter runs; every use goes through ?. so calls are skipped while it
    // is null.
    internal var mPresenter: AreaContract.Presenter? = null

    lateinit var areaAdapter: AreaAdapter

    /**
    * Retorna Estado Actual De La Vista
    */
    override fun isActive(): Boolean
        = isAdded

    internal fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_areas, container, false)
    }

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
        // Missing arguments or a missing key both give false.
        fromLoad = arguments?.getBoolean("fromLoad", false) ?: false
        dialog = ProgressDialog(context)
        dialog!!.isIndeterminate = true
        dialog!!.setMessage("Actualizando información...")
        dialog!!.setCancelable(false)
        dialog!!.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))
        sessionManager = SessionManager(activity as Context)
        val llm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        llm.setAutoMeasureEnabled(true)
        rv_areas.layoutManager = llm

        // Attaches a presenter only when none is set yet, so a recreated view keeps the existing
        // one.
        if (mPresenter == null)
            PresenterUtils.setListAreaPresenter(activity, this)

        // The adapter starts empty; setAreas fills it later.
        areaAdapter = AreaAdapter(arrayListOf(), object : OnSuccessClickObject<Area>{
            override fun onClickObject(dto: Area) {
                // The flag is set before calling the presenter, so repeated taps on the same area
                // send setArea only once.
                if(!dto.isSelect){
                    dto.isSelect = true
                    mPresenter?.setArea(activity as Context, dto)
                }
            }

        })
        rv_areas.adapter = areaAdapter
        // The main country may be null, which the Country? parameter allows.
        mPresenter?.getAreas(activity as Context, sessionManager.getMainCountry())


        if (BuildConfig.DIPPO) {
            tv_btn_country.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            // Falls back to "Escoger país" when there is no main country or it has no name.
            tv_btn_country.text = sessionManager.getMainCountry()?.name?: "Escoger país"
            tv_btn_country.setOnClickListener {
                mPresenter?.getCountries(activity as Context)
            }
        }
    }

    /**
    * Muestra U Oculta El Indicador De Carga
    *
    * @param visible
    */
    override fun setLoadingIndicator(visible: Boolean) {

        if (visible)
            showLoad()
        else
            hideLoad()

    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setPresenter(presenter: AreaContract.Presenter) {
        mPresenter = presenter
    }

    override fun setAreas(areas: ArrayList<ListItemArea>) {
        // An empty result hides both panels and leaves the adapter's previous items in place.
        if (areas.isEmpty()) {
            ll_load.visibility = View.GONE
            ll_data.visibility = View.GONE
        } else {
            ll_load.visibility = View.GONE
            ll_data.visibility = View.VISIBLE
            areaAdapter.setItems(areas)
        }
    }

    override fun setCountries(countries: List<Country>) {
        ll_data.visibility = View.VISIBLE
        // Builds an array parallel to countries so the dialog's which index maps straight back.
        // For example, [A(name null), B("Perú")] gives ["", "Perú"], and tapping index 1 selects
        // B.
        val countries_names = Array(countries.size){ "" }
        var i = 0
        for(country in countries){
            countries_names[i] = country.name?: ""
            i++
        }

        AlertDialog.Builder(activity as Context)
            .setTitle("Escoger un País")
            .setItems(countries_names) {
                    dialog, which ->
                run {

                    // Picking the country that is already the session's main country only closes
                    // the dialog; any other choice relabels the button and reloads areas.
                    if(sessionManager.getMainCountry()?.uid != countries[which].uid) {

                        tv_btn_country.text = countries[which].name

                        mPresenter?.getAreas(activity as Context, countries[which])

                    }

                    dialog.dismiss()

                }
            }
            .setCancelable(true)
            .show()

    }

    override fun successAreaSetter(area_dto: Area) {

        // With fromLoad true, the fragment opens BaseMainActivity and closes this activity.
        // Otherwise it returns Activity.RESULT_OK with an empty intent to the caller.
        if (fromLoad) {
            val intent = Intent(activity, BaseMainActivity::class.java)
            startActivity(intent)
            activity?.finish()
        } else {
            val result = Intent()
            activity?.setResult(Activity.RESULT_OK, result)
            activity?.finish()
        }

    }

    override fun showLoad() {
        isLoading = true
        // Synthetic view lookups can return null when the view is not available, hence the checks.
        if (ll_load != null)
            ll_load.visibility = View.VISIBLE
        if (ll_data != null)
            ll_data.visibility = View.GONE
    }

    // Does not make ll_data visible again; setAreas handles that.
    override fun hideLoad() {
        isLoading = false
        dialog?.dismiss()
        if (ll_load != null)
            ll_load.visibility = View.GONE
    }

    override fun showUpdate() {
        isLoading = true
        dialog?.show()
    }

    override fun hideUpdate() {
        isLoading = false
        dialog?.dismiss()
    }

    companion object {
        /**
        * Nueva instancia de el fragmento
        */
        fun newInstance(): ListAreasFragment {
            val args = Bundle()
            val fragment = ListAreasFragment()
            fragment.arguments = args
            return fragment
        }

        /**
        * Nueva instancia de el fragmento
        */
        fun newInstance(fromLoad: Boolean): ListAreasFragment {
            val args = Bundle()
            args.putBoolean("fromLoad", fromLoad)
            val fragment = ListAreasFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * This is a different value from Activity.RESULT_OK, which is the one successAreaSetter
         * sends.
         */
        val RESULT_OK = 5476
    }
}
