/*
 * Shows a paged list of raffles with pull-to-refresh, a full-screen loader, a bottom "more"
 * spinner and an empty-state view. onViewCreated gets activity-scoped view models, then runs
 * setupUI before setupViewModel, because the observers write into viewAdapter and the views that
 * setupUI prepares. networkState switches which loaders and containers are visible. Each PagedList
 * from raffles goes to the adapter, together with a paging callback that re-checks emptiness as
 * pages arrive. Tapping an item marks it through the adapter and navigates with that raffle, and
 * onDestroyView unregisters the stored callback.
 */
package com.evvotec.presentation.raffles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.evvotec.R
import com.evvotec.models.Raffle
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.raffles.adapter.RaffleAdapter
import com.evvotec.util.GeneralState

class RaffleListFragment: RxBaseFragment() {
    /**
     * Nullable because it is only built in setupUI, which is skipped when the fragment has no
     * activity.
     */
    private var viewAdapter: RaffleAdapter? = null
    private lateinit var viewModel: RaffleViewModel
    /**
     * Stays null if the activity was missing in onViewCreated, so every use is a safe call.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * addWeakCallback keeps only a weak reference, so this field is what keeps the latest callback
     * alive while the view exists.
     */
    private var pagedListCallback: PagedList.Callback? = null

    private fun setupUI() {
        viewAdapter = RaffleAdapter( { raffle, position ->
            firebaseLogEvent("CLICK_TAKEPART_RAFFE_LIST", "raffle")
            // The position is handed to the adapter before leaving the screen, so the tapped
            // item's update is applied first.
            viewAdapter?.seeItem(position)
            showRaffe(raffle)
        },{
            // The adapter reports a count here: zero shows ll_empty and hides frame_container, and
            // any other value does the reverse.
            if (it == 0) {
                requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.frame_container).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.frame_container).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.GONE
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = viewAdapter
        }

        // A swipe goes through refreshList, which can ignore it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setOnRefreshListener {
                this.refreshList()
            }
    }

    // Pull-to-refresh is ignored while the initial loader is showing.
    private fun refreshList() {
        // ll_loader_data is only made visible in the LOADING branch below, so a swipe during the
        // initial load does nothing.
        if (requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility != View.VISIBLE) {
            viewModel.refreshAllList()
        }
    }

    private fun setupViewModel() {
        viewModel.networkState?.observe(viewLifecycleOwner, { networkState ->
            when(networkState){
                // Hides both loaders, brings the list back and stops the swipe spinner.
                GeneralState.SUCCESS -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.VISIBLE
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                }
                // Only the bottom spinner is shown, so rows already loaded stay visible while the
                // next page loads.
                GeneralState.NEXT_LOADING -> {
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.VISIBLE
                }
                // The whole swipe layout is replaced by the full-screen loader, and isRefreshing
                // is left as it is.
                GeneralState.LOADING -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.GONE
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                }
                // Error has the same visible result as success, and no message is shown here.
                GeneralState.ERROR -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.VISIBLE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                }
            }
        })

        viewModel.raffles?.observe(viewLifecycleOwner, {
            viewAdapter?.submitList(it)
            // The callback captures the list from this emission, so it.size is read from that
            // PagedList as its pages load.
            val callback = object :
                PagedList.Callback() {
                override fun onInserted(position: Int, count: Int) {
                    updateViewEmpty(it.size)
                }

                // Removals do not re-check emptiness, and only inserts and changes do.
                override fun onRemoved(position: Int, count: Int) {}

                override fun onChanged(position: Int, count: Int) {
                    updateViewEmpty(it.size)
                }
            }
            pagedListCallback = callback
            // With a null previous snapshot no diff is sent for items already loaded, so only
            // later changes call updateViewEmpty and the initial state relies on the adapter's
            // count lambda.
            it.addWeakCallback(null, callback)
        })
    }

    private fun showRaffe(raffle: Raffle) {
        // The raffle ends up in the destination's Bundle under the key "raffle".
        val action = RaffleListFragmentDirections.actionRaffleFragmentToRepsolRegisterRaffleFragment(raffle)
        this.findNavController().navigate(action)
    }

    /**
     * Same toggle as the adapter lambda in setupUI, but with null-tolerant lookups.
     */
    private fun updateViewEmpty( size: Int){
        if (size == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility =
                View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.rx_fragment_raffles, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Shows the toolbar again when returning from the destination screen.
        baseMainViewModel?.showToolbar()
    }

    override fun onDestroyView() {
        // The view model can outlive this view, so its current PagedList would otherwise keep the
        // callback registered.
        pagedListCallback?.let { cb -> viewModel.raffles?.value?.removeWeakCallback(cb) }
        pagedListCallback = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity, setup is skipped entirely and viewModel stays uninitialized.
        activity?.let {
            // Scoped to the activity, so the same instance is shared with other fragments and
            // survives view recreation.
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(it)
            ).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()
            baseMainViewModel?.setToolbarState(ToolbarStateSealed.TextCollapsed("Sorteos y campañas"))
            viewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(it)
            ).get(RaffleViewModel::class.java)
            setupUI()
            setupViewModel()
        }
    }
}
