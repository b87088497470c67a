/*
 * Lists the user's promocards from the shared BaseMainViewModel and opens the detail screen for a
 * tapped card. onViewCreated gets the view model with the activity as owner and builds the adapter
 * before it registers the observers. That order matters because the list update goes through
 * _adapter?., so it would be skipped while the adapter is still null. The observers fill the list,
 * the user name and the saved-money label. A tapped card's plate and qr travel to the detail
 * screen as navigation arguments.
 */
package com.evvotec.presentation.client_benefits.promocard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ProgramSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.client_benefits.adapter.PromocardAdapter

class PromocardsFragment: RxBaseFragment() {

    /**
     * It stays null until setupUI runs, and setupUI runs only when the fragment has an activity.
     */
    var _adapter: PromocardAdapter? = null
    private var baseMainViewModel: BaseMainViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_promocards, container, false)
    }

    override fun onResume() {
        super.onResume()

        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            baseMainViewModel =
                ViewModelProvider(it, ViewModelLoadFactory(activity as Context))[BaseMainViewModel::class.java]
            baseMainViewModel?.showToolbar()
            setupUI()
            setupViewModel()
        }
    }

    private fun setupUI() {
        // The adapter starts empty. The click handler replaces a card's null plate or qr with
        // "--", because the destination's arguments must be non-null.
        _adapter = PromocardAdapter(mutableListOf()) {
            val action = PromocardsFragmentDirections
                .actionPromocardsFragmentToPromocardFragment(
                    plate = it.plate ?: "--",
                    qr = it.qr ?: "--"
                )

            findNavController().navigate(action)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).let { rvList ->
            rvList.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            rvList.adapter = _adapter
            // Fixed size tells RecyclerView that adapter changes do not alter its own size. With
            // nested scrolling off, the list does not pass scroll events to an enclosing scrolling
            // parent.
            rvList.setHasFixedSize(true)
            rvList.isNestedScrollingEnabled = false
        }
    }

    private fun setupViewModel() {
        // These observers are tied to viewLifecycleOwner, so they stop when the view is
        // destroyed.
        baseMainViewModel?.repsolUser?.observe(viewLifecycleOwner) { sealed ->
            sealed?.let {
                // An empty promocards list leaves the adapter empty and shows a no-benefit message
                // instead. Otherwise a mutable copy of the list replaces the adapter's items.
                if (it.promocards.size == 0) {
                    requireView().findViewById<TextView>(R.id.tv_description)?.let { tv ->
                        tv.text = "Por el momento, no cuentas con este beneficio"
                    }
                } else {
                    _adapter?.items = it.promocards.toMutableList()
                }
            }
        }

        baseMainViewModel?.user?.observe(viewLifecycleOwner) {
            it?.let { sealed ->
                requireView().findViewById<TextView>(R.id.tv_user_name)?.let {
                    it.text = sealed.user?.fullName
                }
            }
        }

        // This follows the same rule as the detail screen: only Success updates the label, and a
        // null program or saved_money shows "S/ 0.0".
        baseMainViewModel?.benefitProgram?.observe(viewLifecycleOwner) { sealed ->
            sealed?.let {
                if (it is ProgramSealed.Success) {
                    requireView().findViewById<TextView>(R.id.tv_mount)?.let { img ->
                        img.text = "S/ ${it.program?.saved_money ?: "0.0"}"
                    }
                }
            }
        }
    }
}
