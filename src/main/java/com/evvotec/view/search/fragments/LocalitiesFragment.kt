/*
 * Shows localities for the user to pick and returns the pick to the hosting activity as its
 * result. On view creation it hides the list, sets up the RecyclerView and asks the presenter for
 * localities. If no presenter is set yet, it first asks PresenterUtils to create one.
 * setLoadingIndicator switches between the list and the loader panel through showLoad and hideLoad
 * and keeps isLoadingView in step. A tap serializes the chosen Locality_DTO to JSON under the
 * extra key locality, sets RESULT_OK and finishes the activity.
 */
package com.evvotec.view.search.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Locality_DTO
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.search.adapters.LocalitiesAdapter
import com.evvotec.view.search.contracts.LocalitiesContract

class LocalitiesFragment : BaseFragment(), LocalitiesContract.View, OnSuccessClickObject<Locality_DTO> {

    /**
     * True while the loader panel is showing; reported through isLoading.
     */
    private var isLoadingView: Boolean = false
    private var presenter: LocalitiesContract.Presenter? = null
    private var sessionManager: SessionManager? = null

    override fun hideLoad() {
        isLoadingView = false
        requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
    }

    /**
     * Active means added to an activity; after detaching, requireView calls in this class would
     * throw.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(activity as Context)

        // The list stays hidden until hideLoad shows it.
        requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Row changes do not resize the RecyclerView itself, so it can skip measuring itself again
        // on item updates.
        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)

        if (presenter != null) {
            presenter?.getLocalities(activity)
        }
        else {
            // Because of the safe call, getLocalities runs on this path only if setPresenter has
            // been called by this point.
            PresenterUtils.setLocalitiesPresenter(activity, this)
            presenter?.getLocalities(activity)
        }

    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    /**
     * The entry is inserted into the caller's list, shifting every loaded entry down by one: three
     * loaded localities give four rows, the first having -1 as its second value. Calling this
     * again with the same list adds another such entry.
     */
    override fun setLocalities(localities: ArrayList<Locality_DTO>) {

        // Leading entry that stands for every district
        localities.add(0, Locality_DTO("Todos los distritos", "-1", ""))

        // A new adapter is built on each call instead of updating the existing one.
        val adapter = LocalitiesAdapter(localities) { item: Locality_DTO -> onClickObject(item) }

        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

    }

    override fun setPresenter(presenter: LocalitiesContract.Presenter) {
        this.presenter = presenter
    }

    override fun showLoad() {
        isLoadingView = true
        requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
    }

    /**
     * The result carries the entry as a JSON string, not a parcel. If the fragment is detached,
     * activity is null and no result is set.
     */
    override fun onClickObject(dto: Locality_DTO) {
        val mIntent = Intent()
        val gson = Gson()
        val json = gson.toJson(dto)
        mIntent.putExtra("locality", json)
        activity?.setResult(Activity.RESULT_OK, mIntent)
        activity?.finish()
    }

    companion object {

        /**
         * The arguments bundle is empty, so the fragment takes no input.
         */
        fun newInstance(): LocalitiesFragment {
            val args = Bundle()
            val fragment = LocalitiesFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
