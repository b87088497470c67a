/*
 * Loads one station's detail from DetailPlaceViewModel and fills the screen with it. onViewCreated
 * sets the toolbar title, subscribes to the view model's state and only then asks for the detail
 * of the place uid from the navigation arguments, so Loading, Detail and Error all reach the
 * observer. A Detail result stores the place on the activity and binds the texts, the call and map
 * buttons and four grids. An Error result shows a message whose callback pops this screen. The
 * start button leads either to the complete-info form or to terms and conditions.
 */
package com.evvotec.presentation.places.places_detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.DetailPlace
import com.evvotec.models.GasStationData
import com.evvotec.models.TypeData
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment
import com.evvotec.presentation.places.adapter.DataAdapter
import com.evvotec.presentation.places.helper.PlaceResult

/** Station detail (destination detailPlaceFragment): pumps, services and payment methods, and the way into self-service. */
class DetailPlaceFragment : RxBaseFragment() {

    /**
     * Arguments are read lazily from the fragment's bundle through DetailPlaceFragmentArguments,
     * which throws when the fragment has no arguments.
     */
    private val args: DetailPlaceFragmentArgs by NavArgsLazy(
        DetailPlaceFragmentArgs::class,
        DetailPlaceFragmentArguments(this)
    )
    /**
     * Assigned in onViewCreated; goToAutoservice is reached only from a button bound after that
     * point.
     */
    private lateinit var viewModel: DetailPlaceViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_detail_place, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment is not attached to an activity, the toolbar title is left unchanged.
        activity?.let {
            // The toolbar state lives in the activity-scoped BaseMainViewModel, so the host
            // activity applies it and shares it with its other fragments.
            ViewModelProvider(it, ViewModelLoadFactory(it))[BaseMainViewModel::class.java]
                .setToolbarState(ToolbarStateSealed.TextCollapsed("Estación"))
        }
        // Scoped to this fragment, so the detail state is cleared with it and is not shared with
        // other screens.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext()))[DetailPlaceViewModel::class.java]
        // Observed with the view's lifecycle, so updates stop once the view is destroyed and
        // requireView holds inside the handler.
        viewModel.uiMutable.observe(viewLifecycleOwner) {
            when (it) {
                is PlaceResult.Loading ->
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
                is PlaceResult.Detail -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
                    // A Detail result with a null place only hides the loader and leaves the
                    // fields empty.
                    it.place?.let { place -> setupPlace(place) }
                }
                is PlaceResult.Error -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
                    // The callback given to the dialog pops this screen off the back stack,
                    // because nothing can be shown without the detail.
                    showDialogMessage("", "No hemos podido obtener el detalle de la estación.") {
                        findNavController().popBackStack()
                    }
                }
                else -> {}
            }
        }
        // A null place uid is sent as an empty string.
        viewModel.getDetailPlace(args.placeUid ?: "")
    }

    private fun setupPlace(place: DetailPlace) {
        // The purchase screen reads the station it sells at from the activity
        (requireActivity() as BaseMainActivity).placeSelected = place

        requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = place.name
        requireView().findViewById<AppCompatTextView>(R.id.tv_address).text = place.address
        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule).text = place.schedule

        requireView().findViewById<AppCompatImageView>(R.id.btn_call).apply {
            // The call button is hidden when the telephone text is empty.
            visibility = if (place.telephone.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", place.telephone, null)))
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.btn_google).setOnClickListener {
            // The query is loc: followed by lat,lng and then the name in parentheses. For example,
            // latitude -12.1, longitude -77.0 and name Norte give q=loc:-12.1,-77.0 (Norte).
            val uri = Uri.parse("http://maps.google.com/maps?q=loc:${place.latitude},${place.longitude} (${place.name})")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        // Pumps and payment methods use four columns, and products and services use two; products
        // are passed with the SERVICE type, the same as services.
        setupList(R.id.rv_pumps, TypeData.PUMP, place.pumps, 4)
        setupList(R.id.rv_products, TypeData.SERVICE, place.products, 2)
        setupList(R.id.rv_services, TypeData.SERVICE, place.services, 2)
        setupList(R.id.rv_methods, TypeData.PAYMENT, place.paymentMethods, 4)

        requireView().findViewById<AppCompatButton>(R.id.btn_start).apply {
            // Only self-service stations show the start button.
            visibility = if (place.autoservice) View.VISIBLE else View.GONE
            setOnClickListener { goToAutoservice() }
        }
        // Arriving through the self-service path at a station without self-service shows a
        // warning, but the detail stays on screen.
        if (args.isAutoservice && !place.autoservice) {
            showDialogMessage("", "Esta estación no cuenta con autoservicio.")
        }
    }

    /**
     * Each grid gets its own GridLayoutManager. DataAdapter receives the type as its enum ordinal,
     * so reordering the TypeData constants changes the number it gets.
     */
    private fun setupList(id: Int, type: TypeData, data: List<GasStationData>, columns: Int) {
        requireView().findViewById<RecyclerView>(id).apply {
            layoutManager = GridLayoutManager(requireContext(), columns)
            adapter = DataAdapter(type.ordinal, data)
        }
    }

    // Self-service needs the user's client record; without it the complete-info gate comes first
    private fun goToAutoservice() {
        firebaseLogEvent("CLICK_AUTOSERVICE", "autoservice")
        // The branch uses whatever userRepsol holds right after loadUserRepsol returns. Null leads
        // to the complete-info form, opened with true and TERMS_CONDITIONS; any value goes
        // straight to terms and conditions.
        viewModel.loadUserRepsol()
        if (viewModel.userRepsol.value == null) {
            findNavController().navigate(
                DetailPlaceFragmentDirections.actionDetailPlaceFragmentToCompleteInformationFragment(
                    true,
                    CompleteInfoFragment.CompleteInfoFrom.TERMS_CONDITIONS
                )
            )
        } else {
            findNavController().navigate(DetailPlaceFragmentDirections.actionDetailPlaceFragmentToTermsConditionsFragment())
        }
    }
}
