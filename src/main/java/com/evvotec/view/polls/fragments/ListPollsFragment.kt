/*
 * Shows a paged list of polls and lets the user open one. onViewCreated reads the default benefit
 * program from the session and calls initView, which builds the adapter and presenter and asks for
 * the first page only when a program is set. The presenter drives showLoad and hideLoad through
 * setLoadingIndicator, and delivers each page to successPolls, which appends the items and keeps
 * the next-page cursor. Scrolling down to the end asks for the next page. A RESULT_OK from the
 * detail screen clears the list and reloads it.
 */
package com.evvotec.view.polls.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Polls
import com.evvotec.util.SessionManager
import com.evvotec.view.notifications.adapters.NotificationMixedAdapter
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.PollsMixedEntity
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.polls.contracts.ListPollsContract
import com.evvotec.view.polls.presenters.ListPollsPresenter

import kotlinx.android.synthetic.main.fragment_polls.*

class ListPollsFragment : BaseFragment(), ListPollsContract.View {

    private var mPresenter: ListPollsContract.Presenter? = null
    // Set by showLoad and hideLoad and read through isLoading, both by the scroll listener and by
    // the presenter, so that only one page request runs at a time.
    private var isLoadingView: Boolean = false
    // Cursor for the next page, taken from the last page delivered. Once it is null, scrolling
    // requests nothing more.
    private var nextPage: String? = null
    var benefitProgram: BenefitProgram? = null
    // Request code that onActivityResult matches against the detail screen's result.
    val REQUEST_POLL = 4588
    private var layoutManager: LinearLayoutManager? = null
    private var pollsAdapter : NotificationMixedAdapter? = null
     private var session_manager : SessionManager? = null


    override fun hideLoad() {
        ll_loader_data.visibility = View.GONE
        isLoadingView = false
    }

    override fun initView() {
        super.initView()
        session_manager=SessionManager(requireActivity())

        /*Lista de encuestas*/
        layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        rv_polls.layoutManager = layoutManager
        // Only entries of type POLL_ITEM open the detail screen. The poll is passed as a Gson JSON
        // string under the "poll" key, so the detail screen must read it with that same key.
        pollsAdapter = NotificationMixedAdapter(ArrayList(),{
                if (it.type == NotificacionListItem.POLL_ITEM) {
                    val mixedEntity = it as PollsMixedEntity
                    val poll = mixedEntity.entity

                    poll?.let {

                        val intent = Intent(activity, DetailPollActivity::class.java)
                        intent.putExtra("poll", Gson().toJson(poll))
                        // Started for a result so that onActivityResult can reload the list after
                        // the poll is answered.
                        startActivityForResult(intent,REQUEST_POLL)

                    }


                }
        })
        rv_polls.adapter = pollsAdapter
        // The presenter is created only once. ListPollsPresenter's init calls setPresenter, which
        // assigns this same instance to mPresenter again.
        if(mPresenter == null)
            mPresenter = ListPollsPresenter(session_manager!!, this)

        //Traigo las encuestas
        if (benefitProgram != null && mPresenter != null) {
            mPresenter!!.getPolls(requireActivity())
        }

    }

    override fun isActive(): Boolean {
       // Presenter callbacks check this before touching views, so a response that arrives after
       // the fragment is detached is dropped.
       return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == REQUEST_POLL){
            // Clearing first keeps successPolls, which only appends, from duplicating entries. It
            // also leaves the adapter empty, so an empty reload can show the empty state.
            pollsAdapter?.clear()
            mPresenter?.getPolls(requireActivity())
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_polls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager=SessionManager(requireActivity())

        //Obtengo el programa de beneficios por default

        benefitProgram = session_manager?.defaultBenefitProgram
        initView()
        rv_polls.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


                // Only downward scrolls (dy > 0) can trigger paging.
                if(dy > 0){
                    val visibleItemCount = layoutManager?.childCount ?: 0
                    val totalItemCount = layoutManager?.itemCount ?: 0
                    val pastVisiblesItems = layoutManager?.findFirstVisibleItemPosition() ?: 0

                    if (!isLoading()) {
                        if(nextPage != null) {
                            // Example: 10 children visible, first visible position 40 and
                            // itemCount 50 gives 10 + 40 >= 50, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                mPresenter?.getMorePolls(requireActivity(), nextPage ?: "")

                            }
                        }
                    }

                }

            }
        })
    }

    override fun setError(msg: String) {
        // The host activity must be a BaseActivity, or this cast throws.
        val activity = requireActivity() as BaseActivity
        activity.showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if(visible)
            showLoad()
        else
            hideLoad()
    }

    override fun showLoad() {
        ll_loader_data.visibility = View.VISIBLE
        isLoadingView = true
    }

    override fun successPolls(polls: List<Polls>?,next:String?) {

        val pollsList = polls ?: mutableListOf()
        // The empty state appears only when the page is empty, there is no cursor and the adapter
        // holds nothing. Example: a failed page arrives as (empty, null) while 20 items are shown,
        // so the else branch runs, the items stay and nextPage becomes null.
        if(pollsList.isEmpty() && next == null && (pollsAdapter?.items?.size ?: 0) == 0){
            ll_empty.visibility = View.VISIBLE
            nextPage = null
        }else{
            ll_empty.visibility = View.GONE
            // Overwritten on every page, and a null cursor ends paging.
            nextPage = next

            pollsList.forEach {poll ->
                pollsAdapter?.add(PollsMixedEntity(NotificacionListItem.POLL_ITEM,poll))
            }


        }
    }

    override fun setPresenter(presenter: ListPollsContract.Presenter) {
        mPresenter = presenter
    }


    companion object {

        /**
         * The arguments bundle carries nothing. The benefit program is read from the session in
         * onViewCreated instead.
         */
        fun newInstance() = ListPollsFragment().apply {
            arguments = Bundle()
        }
    }
}
