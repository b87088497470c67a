/*
 * Shows a paged list of transactions that grows as the user scrolls and reloads from the start on
 * swipe-to-refresh. When the view is created, the fragment sets the toolbar title through its host
 * activity and binds a TransactionViewModel. It then wires the list and refresh views, starts
 * observing, and requests the first page. The fragment owns the page counter and the isLoading,
 * isLastPage and isScrolling flags: the scroll listener raises PAGES and asks the view model for
 * that page, and the observer clears isLoading and copies isLastPage when a result arrives. A long
 * press on a row serializes that transaction to JSON with Gson and passes it to the detail screen.
 */
package com.evvotec.presentation.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.ResultViewState
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.qr.PayQRActivity
import com.evvotec.presentation.transaction.adapter.TransactionAdapter

class TransactionHistoryFragment: RxBaseFragment() {

    private lateinit var viewModel: TransactionViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var transactionAdapter: TransactionAdapter

    private val title = "Mis transacciones"
    /**
     * PAGES holds the number of the most recently requested page; it starts at FIRST_PAGE and is
     * reset to it on every full reload.
     */
    private var FIRST_PAGE = 1
    private var PAGES = 1
    /**
     * These flags gate the scroll listener. isLoading blocks a second request while one is
     * pending, isLastPage stops paging after the final page, and isScrolling requires a user drag
     * first.
     */
    var isLastPage = false
    var isLoading = false
    var isScrolling = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_transaction_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            when(it) {
                is BaseMainActivity -> {
                    // This view model is scoped to the activity, so the toolbar state is shared
                    // with the host rather than kept by this fragment.
                    baseMainViewModel = ViewModelProvider(it, ViewModelLoadFactory(it)).get(BaseMainViewModel::class.java)
                    baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed(text = title))
                }
                is PayQRActivity -> {
                    it.setupToolbar(title)
                }
            }
        }

        // This view model is scoped to the fragment, so its accumulated pages and isLastPage
        // persist as long as this fragment's ViewModel store does.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireActivity())).get(TransactionViewModel::class.java)

        setupUI()
        setupObservers()
        getTransactions()
    }

    private fun setupUI() {
        transactionAdapter = TransactionAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_transactions).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_transactions).addOnScrollListener(scrollListener)
        requireView().findViewById<RecyclerView>(R.id.rv_transactions).adapter = transactionAdapter

        // The whole transaction is sent as a JSON string because the navigation argument is a
        // plain String.
        transactionAdapter.setOnLongItemClickListener { transaction, _ ->
            val gson = Gson()
            val toJsonTransaction: String = gson.toJson(transaction)

            findNavController().navigate(
                TransactionHistoryFragmentDirections.actionTransactionHistoryFragmentToTransactionDetailFragment(toJsonTransaction)
            )
        }

        // A pull-to-refresh discards all loaded pages and starts again at page one, not just the
        // current page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            getTransactions()
        }
    }

    // Discards the loaded pages and reloads from the first one
    private fun getTransactions() {
        // Clearing transactionsResponse before the request makes the view model store the next
        // response as a fresh first page instead of appending it to the old list.
        PAGES = FIRST_PAGE
        viewModel.transactionsResponse = null
        viewModel.getTransactions(FIRST_PAGE)
    }

    private fun setupObservers() {
        viewModel.uiMutable.observe(viewLifecycleOwner) {
            when(it) {
                is ResultViewState.Error -> {
                    isLoading = false
                    // The counter steps back so the failed page is requested again on the next
                    // scroll. For example, if page 3 fails, PAGES becomes 2, and the next scroll
                    // raises it to 3 again. It never drops below FIRST_PAGE.
                    if (PAGES > FIRST_PAGE) PAGES--
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
                ResultViewState.Loading -> {
                    // The spinner is shown for scroll-triggered pages too, not only for
                    // pull-to-refresh.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
                }
                is ResultViewState.Success -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    isLoading = false
                    // Copying the view model's flag here is what stops the scroll listener once a
                    // response has no next page.
                    isLastPage = viewModel.isLastPage
                    transactionAdapter.submitList(it.data)
                    // After the first page, the view model returns the same list object grown in
                    // place. The full redraw shows the added rows regardless of how submitList
                    // compares it with the previous list.
                    transactionAdapter.notifyDataSetChanged()
                }
                else -> {}
            }
        }
    }

    // Requests the next page once the user has scrolled to the end of the list
    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Only a touch-driven scroll sets the flag, so layout passes and programmatic scrolls
            // that call onScrolled cannot trigger a page load by themselves.
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                isScrolling = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount

            if (!isLoading && !isLastPage) {
                // This fires when the last item is on screen. For example, with the first visible
                // item at position 15, 5 visible children and 20 items in total, 5 + 15 >= 20
                // holds. A position of -1, which is returned for an empty list, is excluded.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && isScrolling) {
                    // PAGES is raised before the request so the observer's error branch can step
                    // it back, and isLoading is set at once so further scroll events do nothing
                    // until a result arrives.
                    PAGES++
                    isLoading = true
                    viewModel.getTransactions(PAGES)
                    // Resetting the flag means another drag is needed before the next page can be
                    // requested.
                    isScrolling = false
                }
            }
        }
    }
}
