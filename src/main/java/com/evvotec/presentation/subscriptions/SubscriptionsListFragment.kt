/*
 * Shows a paged list of subscriptions and switches between a full loader, the list, an empty-state
 * layout and a bottom spinner as loading progresses. onViewCreated gets the view models, starts
 * the fetch, and then wires the adapter and observers. The networkState observer drives loader and
 * refresh visibility. The subscriptions observer passes each PagedList to the adapter and keeps
 * the empty view in step with the list's size.
 */
package com.evvotec.presentation.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.evvotec.R
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.subscriptions.adapters.SubscriptionsAdapter
import com.evvotec.util.GeneralState

class SubscriptionsListFragment : RxBaseFragment() {

    /**
     * Created in setupUI; all uses go through safe calls, so lists that arrive before it exists
     * are dropped.
     */
    private var viewAdapter: SubscriptionsAdapter? = null
    private var baseMainViewModel: BaseMainViewModel? = null
    private var viewModel: SubscriptionsViewModel? = null
    /**
     * Keeps a strong reference to the callback registered on the current PagedList, because
     * addWeakCallback holds it only weakly and it could otherwise be collected and stop firing.
     */
    private var pagedListCallback: PagedList.Callback? = null

    private fun setupUI() {
        // The second listener argument is ignored; a null uid is sent as an empty string so the
        // non-null detail argument is still satisfied.
        viewAdapter = SubscriptionsAdapter(listener = { sbuss: SubscriptionResume, _ ->
            run {
                val action =
                    SubscriptionsListFragmentDirections.actionSubscriptionsListFragmentToSubscriptionsDetailFragment(
                        sbuss.uid ?: ""
                    )
                findNavController().navigate(action)
            }
        },
            callbackCount = { countItem: Int -> run {
                // Driven by the adapter's own item count, matching updateViewEmpty: 0 shows
                // ll_empty and hides frame_container, and any other count does the reverse.
                if (countItem == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.frame_container).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.frame_container).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.GONE
                }
            }})

        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = viewAdapter
        }

        // Pull-to-refresh is ignored while the initial loader is showing
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            val layoutLoder = requireView().findViewById<LinearLayout>(R.id.ll_loader_data)
            if (layoutLoder?.visibility != View.VISIBLE) {
                viewModel?.refreshAllList()
            }
        }
    }

    private fun setupViewModel() {
        viewModel?.networkState?.observe(viewLifecycleOwner, { state ->
            if (state != null) {
                // LOADING hides the whole swipe area behind ll_loader_data, and NEXT_LOADING only
                // reveals the bottom spinner for the next page. SUCCESS and ERROR both hide every
                // loader and stop the refresh indicator, so a pull-to-refresh always ends.
                when (state) {
                    GeneralState.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.VISIBLE
                        requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false

                        viewAdapter?.itemCount
                    }
                    GeneralState.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
                        requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.VISIBLE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    }
                    GeneralState.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.GONE
                        requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    }
                    GeneralState.NEXT_LOADING -> {
                        requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.VISIBLE
                    }
                }
            }
        })

        // Each new PagedList, such as one produced after refreshAllList, is submitted to the
        // adapter, and the empty view is set from its size at once.
        viewModel?.subscriptions?.observe(viewLifecycleOwner, Observer {
            viewAdapter?.submitList(it)
            updateViewEmpty(it.size)
            // The callback reads the size of the list it captured, so inserts from later pages can
            // switch from the empty view back to the list; removals are not tracked.
            val callback = object : PagedList.Callback(){
                    override fun onChanged(position: Int, count: Int) {
                        updateViewEmpty(it.size)
                    }

                    override fun onInserted(position: Int, count: Int) { updateViewEmpty(it.size) }

                    override fun onRemoved(position: Int, count: Int) {}

                }
            pagedListCallback = callback
            it.addWeakCallback(null, callback)
        })
    }

    /**
     * For example, size 0 shows ll_empty and hides frame_container, while size 3 does the
     * opposite. It calls requireView, so it must only run while the view exists.
     */
    private fun updateViewEmpty(size: Int) {
        if (size == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.frame_container).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.frame_container).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_fragment_subscriptions, container, false)
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    override fun onDestroyView() {
        // Unregisters from the list the LiveData currently holds before the view is torn down,
        // since the callback calls requireView and would throw afterwards.
        pagedListCallback?.let { cb -> viewModel?.subscriptions?.value?.removeWeakCallback(cb) }
        pagedListCallback = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when an activity is attached; otherwise no view model, adapter or observer is
        // set up.
        activity?.run {
            val factoryInfo = ViewModelLoadFactory(this)
            baseMainViewModel = ViewModelProvider(this, factoryInfo).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()

            val factory = ViewModelLoadFactory(this)
            // Scoped to this fragment through this@SubscriptionsListFragment, because inside run
            // the bare this is the activity, which scopes baseMainViewModel above.
            viewModel = ViewModelProvider(this@SubscriptionsListFragment, factory).get(SubscriptionsViewModel::class.java)
            viewModel?.fetchSubscriptions()

            // setupUI must run before setupViewModel, because the observers submit lists to
            // viewAdapter, which stays null until setupUI creates it.
            setupUI()
            setupViewModel()
        }
    }
}
