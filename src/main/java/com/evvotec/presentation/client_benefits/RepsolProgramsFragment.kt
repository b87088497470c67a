/*
 * Shows the client's external benefit programs as a list and sends each tap to the matching detail
 * screen. onViewCreated builds the adapter, obtains both view models and starts observing the
 * programs state. onResume requests the programs again on every resume. Each ShowPrograms state
 * replaces the adapter's items.
 */
package com.evvotec.presentation.client_benefits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.client_benefits.adapter.ItemBenefitAdapter

class RepsolProgramsFragment : RxBaseFragment() {

    private var viewModel: RepsolProgramsViewModel? = null
    private var baseMainViewModel: BaseMainViewModel? = null
    private var adapterBenefit: ItemBenefitAdapter? = null

    /**
     * Logs the tap under the user's email, or under "no_user" when the user or email is missing,
     * then opens the LATAM screen.
     */
    private fun openLatamDetail() {
        val email = baseMainViewModel?.user?.value?.user?.email ?: "no_user"
        firebaseLogEvent("CLICK_LATAM", "benefit", email)
        val action =
            RepsolProgramsFragmentDirections.actionRepsolProgramsFragmentToLatamFragment()
        findNavController().navigate(action)
    }

    private fun openPromocardDetail() {
        val email = baseMainViewModel?.user?.value?.user?.email ?: "no_user"
        // Adds an observer on the shared promocards data at each tap. It runs with the current
        // value and again on later changes while the view lives, so navigation can also happen
        // after the tap.
        baseMainViewModel?.promocards?.observe(
            viewLifecycleOwner
        ) { promocards ->
            if (promocards != null) {
                firebaseLogEvent("CLICK_PROMOCARD", "benefit", email)
                // With 0 cards a "not available" dialog is shown, with exactly 1 that card's
                // detail opens directly, and with 2 or more the card list opens.
                when {
                    promocards.size == 0 -> MaterialDialog.Builder(
                        activity!!
                    )
                        .title(
                            "¡Los sentimos!"
                        )
                        .content(
                            "Por el momento, no cuentas con este beneficio"
                        )
                        .positiveText(
                            "Aceptar"
                        )
                        .show()
                    promocards.size == 1 -> {
                        val action: NavDirections =
                            RepsolProgramsFragmentDirections
                                .actionRepsolProgramsFragmentToPromocardFragment(
                                    promocards[0].plate ?: "--",
                                    promocards[0].qr ?: "--"
                                )
                        findNavController().navigate(action)
                    }
                    else -> {
                        val action = RepsolProgramsFragmentDirections
                            .actionRepsolProgramsFragmentToPromocardsFragment()
                        findNavController().navigate(action)
                    }
                }
            }
        }
    }

    private fun setupUI() {
        adapterBenefit = ItemBenefitAdapter(
            items = ArrayList(),
            listener = { externalProgram ->
                if (externalProgram.sku == "LATAM") {
                    openLatamDetail()
                }
                if (externalProgram.sku == "PROMOCARD") {
                    openPromocardDetail()
                }
            }
        )

        val rvList = requireView().findViewById<RecyclerView>(R.id.rv_list)
        rvList?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = adapterBenefit
            it.setHasFixedSize(true)
            it.isNestedScrollingEnabled = false
        }

        // The list container starts visible and the empty and loader views start hidden. Nothing
        // else in this fragment changes them.
        requireView().findViewById<LinearLayout>(R.id.frame_container)?.visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility =
            View.GONE

        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility =
            View.GONE
    }

    private fun setupViewModel() {
        // Loading shows the dialog. ShowPrograms and Error both dismiss it, and Error leaves the
        // current list as it was.
        viewModel?.uiMutable?.observe(viewLifecycleOwner, { state ->
            state?.let {
                when (it) {
                    is ExternalProgramsSealed.Loading -> {
                        showLoadingDialog()
                    }
                    is ExternalProgramsSealed.ShowPrograms -> {
                        dismissLoadingDialog()
                        adapterBenefit?.also { adapter ->
                            adapter.items = (
                                it.member.results?.sortedBy { program -> program.position }
                                    ?.toMutableList() ?: arrayListOf()
                            )
                        }
                        adapterBenefit?.notifyDataSetChanged()
                    }
                    is ExternalProgramsSealed.Error -> {
                        dismissLoadingDialog()
                    }
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_repsol_programs, container, false)
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
        viewModel?.getExternalPrograms()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no activity is attached, nothing is set up, and the view-model calls in onResume do
        // nothing.
        activity?.also {
            // Runs first so that adapterBenefit exists before the observer in setupViewModel can
            // deliver a ShowPrograms state.
            setupUI()
            val viewModelProviderFactory = ViewModelLoadFactory(it)
            // Scoped to the activity, so the user and promocards are shared with the activity's
            // other screens. The programs view model below is scoped to this fragment.
            baseMainViewModel = ViewModelProvider(
                it,
                viewModelProviderFactory
            )[BaseMainViewModel::class.java]
            baseMainViewModel?.showToolbar()

            val viewModelFactory = ViewModelLoadFactory(it)
            viewModel = ViewModelProvider(
                this,
                viewModelFactory
            )[RepsolProgramsViewModel::class.java]

            setupViewModel()
        }
    }

}
