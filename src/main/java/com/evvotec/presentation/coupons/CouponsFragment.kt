/*
 * Shows a paged, pull-to-refresh list of coupons and opens a detail screen when one is tapped.
 * onViewCreated gets an activity-scoped BaseMainViewModel and a fragment-scoped CouponsViewModel,
 * builds the list, then requests the first page. Results arrive as CouponsSealed states on
 * uiMutable, and setupObservers switches loaders, the empty or error panel and the list to match.
 * Scrolling a NestedScrollView to its bottom asks for more pages until a result reports itself
 * full or a paging error arrives.
 */
package com.evvotec.presentation.coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.ybq.android.spinkit.SpinKitView
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.coupons.adapter.CouponsAdapter
import com.evvotec.util.toDateFromSimpleDate

class CouponsFragment : RxBaseFragment() {

    private var viewModel: CouponsViewModel? = null
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Assigned in setupUI; the scroll listener and observer read it, so setupUI must run before
     * either fires.
     */
    private lateinit var adapter: CouponsAdapter
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Starts true so scroll paging stays off until the first Coupons result sets it from its full
     * flag.
     */
    var isLastPage = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_coupons, container, false)
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            // Scoped to the activity, so this is the same instance the activity and its other
            // fragments get.
            baseMainViewModel =
                ViewModelProvider(this, ViewModelLoadFactory(this))
                    .get(BaseMainViewModel::class.java)
        }

        viewModel = ViewModelProvider(
            this,
            ViewModelLoadFactory(requireContext())
        )[CouponsViewModel::class.java]
        // Order matters: the adapter and views are set up, then observers are attached, and only
        // then is the first page requested.
        setupUI()
        setupObservers()
        viewModel?.getCoupons()
    }

    private fun setupUI() {
        // Builds the detail screen's arguments from the tapped coupon; the position argument is
        // not used.
        adapter = CouponsAdapter { coupon, position ->
            // Without a QR code the plain coupon code is used instead
            val qr = if (coupon.qr_code == null) {
                coupon.code
            } else {
                coupon.qr_code
            }
            // A missing date stays null, and the string template below prints it as the text null.
            val inicio = coupon.start_date?.toDateFromSimpleDate()
            val fin = coupon.end_date?.toDateFromSimpleDate()
            val content: String = "Fecha de Inicio : $inicio\nFecha de Caducidad : $fin"
            // Nullable coupon fields become empty strings because the generated directions take
            // only non-null values.
            findNavController().navigate(CouponsFragmentDirections.actionCouponsFragmentToDetailCouponFragment(coupon.uid.orEmpty(), coupon.title.orEmpty(), coupon.terms.orEmpty(), coupon.content.orEmpty(), content, qr.orEmpty()))
        }
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = this@CouponsFragment.layoutManager
            adapter = this@CouponsFragment.adapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                // The refresh call passes true, unlike the initial and paging calls, which use the
                // default.
                viewModel?.getCoupons(true)
            }
        }
        addScrollListenerNested()
    }

    private fun addScrollListenerNested() {
        val scrollListener = NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            // Obtén la cantidad total de elementos en el adaptador
            val itemCount = adapter.itemCount
            // Skips the check while the scroll view has no child.
            if (v.getChildAt(v.childCount - 1) != null) {
                // Loads more only when scrolled to the bottom while moving down, more pages remain
                // and the list is non-empty; e.g. content 2000 px tall in an 800 px view triggers
                // once scrollY reaches 1200.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY && !isLastPage && itemCount != 0) {
                    viewModel?.getCoupons()
                }
            }
        }

        requireView().findViewById<NestedScrollView>(R.id.nsv_content).setOnScrollChangeListener(scrollListener)
    }

    private fun setupObservers() {
        viewModel?.uiMutable?.observe(viewLifecycleOwner) { sealedClass ->
            when (sealedClass) {
                is CouponsSealed.Loading -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        true
                }

                is CouponsSealed.Coupons -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    // The result's full flag decides whether further scrolling may request another
                    // page.
                    isLastPage = sealedClass.full
                    // The empty panel shows only when both the adapter and the incoming list hold
                    // nothing; returning here skips submitList. When the adapter already holds
                    // items, the incoming list is submitted even if empty.
                    if (adapter.itemCount == 0 && (sealedClass.coupons?.size ?: 0) == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_message)?.apply {
                            text = "Aún no se tiene elementos en esta sección"
                        }
                        return@observe
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility = View.VISIBLE
                    adapter.submitList(sealedClass.coupons)
                }

                is CouponsSealed.Error -> {
                    // A first-load error replaces the list with the message panel.
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_message)?.text = sealedClass.message
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                }

                is CouponsSealed.ErrorMore -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.GONE
                    // After a failed page load, scroll paging stops until a later result resets
                    // the flag.
                    isLastPage = true
                }

                is CouponsSealed.MoreLoading -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    requireView().findViewById<SpinKitView>(R.id.loader_more_data)?.visibility = View.VISIBLE
                }
                // A null state leaves the screen unchanged.
                null -> {}
            }
        }
    }
}
