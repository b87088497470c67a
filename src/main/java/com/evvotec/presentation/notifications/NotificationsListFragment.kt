/*
 * Shows a paged, pull-to-refresh list of notifications and opens a detail screen when one is
 * tapped. setupUI must run before setupViewModel, because the view model observer writes into the
 * adapter that setupUI creates. Data flows from NotificationsViewModel.uiMutable through the
 * observer into the adapter and the empty/list visibility. The scroll listener and the observer
 * share PAGES, isLoading, isLastPage and isScrolling. The listener raises the page number and sets
 * isLoading; the observer clears isLoading and rolls the page back on failure.
 */
package com.evvotec.presentation.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evvotec.R
import com.evvotec.base.ResultViewState
import com.evvotec.models.Notification
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.notifications.adapters.NotificationAdapter
import com.evvotec.view.notifications.activities.NotificationDetailActivity

class NotificationsListFragment : RxBaseFragment() {

    /**
     * Number of the last page requested: the scroll listener raises it, an error rolls it back,
     * and a refresh resets it to FIRST_PAGE.
     */
    private var PAGES = 1
    private var FIRST_PAGE = 1

    private lateinit var viewModel: NotificationsViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel

    private lateinit var notificationAdapter: NotificationAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.rx_fragment_notifications, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // baseMainViewModel is already set here, because onViewCreated runs before onResume.
        baseMainViewModel.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupViewModel()
    }

    /**
     * isLoading blocks further page requests until the observer sees Success or Error, and
     * isLastPage is copied from the view model on each Success.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * Set only when the user drags, so scroll callbacks caused by layout changes do not load a
     * page.
     */
    var isScrolling = false

    private fun getNotifications() {
        // Clears the view model's stored response and resets PAGES, so the result is handled as a
        // first page, including the empty-state check.
        viewModel.notificationsResponse = null
        PAGES = FIRST_PAGE
        viewModel.getNotifications(FIRST_PAGE)
    }

    private fun openNotification(notification: Notification) {
        val intent = Intent(requireContext(), NotificationDetailActivity::class.java)
        // Missing fields become empty strings, and by_push false tells the detail screen it was
        // opened from this list rather than from a push.
        intent.putExtra("notification_uid", notification.uid ?: "")
        intent.putExtra("title", notification.title ?: "")
        intent.putExtra("by_push", false)
        intent.putExtra("notification_type", notification.`object`?.type ?: "")
        requireContext().startActivity(intent)
    }

    private fun setupUI() {
        notificationAdapter = NotificationAdapter { notification, position ->
            notificationAdapter.seeItem(position)
            openNotification(notification)
        }
        val rvList = requireView().findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        rvList.addOnScrollListener(this.scrollListener)
        rvList.adapter = notificationAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            getNotifications()
        }
    }

    private fun setupViewModel() {
        activity?.let {
            // The BaseMainViewModel is scoped to this fragment, while NotificationsViewModel is
            // scoped to the activity, so its state outlives this fragment's view.
            baseMainViewModel =
                ViewModelProvider(
                    this,
                    ViewModelLoadFactory(it)
                ).get(BaseMainViewModel::class.java)
            baseMainViewModel.showToolbar()
            viewModel = ViewModelProvider(
                it, ViewModelLoadFactory(it)
            )
                .get(NotificationsViewModel::class.java)
        }

        viewModel.uiMutable.observe(viewLifecycleOwner, {
            if (it == ResultViewState.Loading) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                    true
            } else if (it is ResultViewState.Error) {
                isLoading = false
                // The empty view replaces the list only when the first page fails; a failed later
                // page keeps the rows already shown.
                if (PAGES == FIRST_PAGE) {
                    requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                    false
                // Steps back so the next drag requests the same page again: a failure on page 3
                // sets PAGES to 2, and the next load asks for 3.
                if (PAGES > FIRST_PAGE) PAGES--
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            } else if (it is ResultViewState.Success) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                    false
                isLoading = false
                isLastPage = viewModel.isLastPage
                notificationAdapter.submitList(it.data)
                // The empty view appears only for an empty or null first page; an empty later page
                // leaves the list visible.
                if ((it.data == null || it.data.isEmpty()) && PAGES == FIRST_PAGE) {
                    requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                }
                notificationAdapter.notifyDataSetChanged()
            }
        })
    }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val llm = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
                val visibleItemCount = llm.childCount
                val totalItemCount = llm.itemCount

                if (!isLoading && !isLastPage) {
                    // Example: with 5 visible children, the first visible at position 15 and 20
                    // items in total, 5 + 15 >= 20, so the next page loads. The >= 0 check skips
                    // -1, the value returned when no item is visible.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        if (isScrolling) {
                            PAGES++
                            isLoading = true
                            viewModel.getNotifications(PAGES)
                            // Clearing the flag means one drag gesture triggers at most one
                            // request.
                            isScrolling = false
                        }
                    }
                }
            }
        }
}
