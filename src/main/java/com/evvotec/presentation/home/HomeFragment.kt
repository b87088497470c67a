/*
 * Runs the home screen: it builds a menu list and a horizontal raffle pager, then reacts to
 * LiveData from three view models and from TrackingService. Location arrives from
 * TrackingService.currentPosition, or from the fused provider's last known location when that
 * position is null. It drives a places fetch and a nearby-place lookup, and the nearby result then
 * updates the menu's autoservice item. The companion `places` list is shared state: place results
 * write it, and the nearby lookup and the stations dialog read it. onViewCreated must create the
 * view models before setupUI and setupObservers, and setupUI must create menuAdapter before any
 * observer uses it.
 */
package com.evvotec.presentation.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.ResultViewState
import com.evvotec.models.Place
import com.evvotec.models.Raffle
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.pin.OptionsPinSecurityActivity
import com.evvotec.presentation.banner.BannerActivity
import com.evvotec.presentation.banner.BannerViewModel
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.home.adapters.ItemMenuAdapter
import com.evvotec.presentation.home.adapters.RafflePagerAdapter
import com.evvotec.presentation.home.dialog.StationsDialog
import com.evvotec.presentation.home.helper.HomeUtility
import com.evvotec.presentation.home.helper.ItemType
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment
import com.evvotec.presentation.places.PlacesViewModel
import com.evvotec.presentation.places.helper.PlaceResult
import com.evvotec.service.location.TrackingService

class HomeFragment : RxBaseFragment() {

    private lateinit var placesViewModel: PlacesViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var menuAdapter: ItemMenuAdapter
    /**
     * Assigned at the end of onViewCreated, after the observers are registered. getLastLocation is
     * only reached from an observer callback, and LiveData delivers those once the view lifecycle
     * is started, so the field is set by then.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var bannerViewModel: BannerViewModel
    /**
     * Written by setCurrentLocation each time a position goes through handleCurrentLocation.
     */
    private var currentLocation: LatLng? = null
    /**
     * Set from NearbyPlace results and cleared when GPS is reported off. Its uid goes to the
     * detail-place destination, and it is null until a lookup succeeds.
     */
    private var nearbyPlace: Place? = null
    /**
     * Guards the banner screen so that it opens at most once per pending result.
     * resultLauncherBanner's callback clears it again.
     */
    private var showBanner = false

    /**
     * Holds the indefinite email snackbar so that onStop can dismiss it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Created eagerly with the fragment. setPlacesForStationDialog pushes lists into it only while
     * it is visible.
     */
    internal var stationsDialog: StationsDialog = StationsDialog.newInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as BaseMainActivity).lockNavigationDrawer()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is hidden on every resume through the activity-scoped view model, because
        // other screens sharing that view model may show it.
        baseMainViewModel.hideToolbar()
        if (!isAdded) snackbar?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        snackbar?.dismiss()
    }

    private fun setupObservers() {
        // The snackbar appears only when a user exists whose verified_email is false. Its action
        // posts the navigation to the clicked view, so the navigation runs after the click
        // handling finishes.
        baseMainViewModel.user.observe(viewLifecycleOwner) { status ->
            if (status != null && status.user != null) {
                status.user.let { user ->
                    if (user != null && !user.verified_email && isAdded) {
                        snackbar =
                            Snackbar.make(requireView().findViewById(R.id.container), getString(R.string.txt_email_not_verified), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.btn_validate) {
                                    it?.post { navigateTo(destination = HomeFragmentDirections.actionHomeFragmentToVerifyMailUserFragment()) }
                                }
                                .setAnchorView(
                                    activity?.findViewById(com.repsol.repsolyou.R.id.bottom_nav_view) ?: view,
                                ).also {
                                    it.show()
                                }
                    }
                }
            }
        }

        // Places stores the list and Error stores an empty list. Loading stores null through the
        // default argument, so getNearbyPlace does nothing while a fetch is in flight.
        placesViewModel.uiMutable.observe(viewLifecycleOwner, { state ->
            when (state) {
                is PlaceResult.Places -> setPlacesForStationDialog(state.places)

                is PlaceResult.Error -> setPlacesForStationDialog(arrayListOf())

                is PlaceResult.Loading -> setPlacesForStationDialog()

                is PlaceResult.NearbyPlace -> {
                    nearbyPlace = state.place
                    // With flagAutoservice off, the item is reset without a place even when a
                    // nearby place was found.
                    if (baseMainViewModel.flagAutoservice) menuAdapter.setItemAutoservice(nearbyPlace)
                    else menuAdapter.setItemAutoservice()
                }

                is PlaceResult.Raffles -> {
                    // Raffles are applied only on the first emission, and later emissions are
                    // ignored. For example, an empty list hides the container and clears
                    // mFirstLoad, so raffles that arrive later never show.
                    if (mFirstLoad) {
                        raffleAdapter.setupData(state.raffles)
                        requireView().findViewById<ConstraintLayout>(R.id.fl_content_raffles)?.visibility =
                            if (state.raffles.isEmpty()) View.GONE else View.VISIBLE
                        mFirstLoad = false
                    }
                }
                else -> {}
            }
        })

        bannerViewModel.uiMutable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ResultViewState.Success -> {
                    if (!showBanner) {
                        // The banner list is passed as JSON under the "banners" extra. The
                        // receiving activity must parse that same key.
                        val intent = Intent(requireContext(), BannerActivity::class.java)
                        intent.putExtra("banners", Gson().toJson(state.data))
                        resultLauncherBanner.launch(intent)
                        // Set after launching, so a repeated Success emission does not open a
                        // second banner screen before the result returns.
                        showBanner = true
                    }
                }

                else -> {}
            }
        }

        // A non-null position fetches places around it and looks for a nearby place. A null
        // position falls back to the fused provider's last location.
        TrackingService.currentPosition.observe(viewLifecycleOwner) { position ->
            if (position != null) setupPlacesAutoservice(position)
            else getLastLocation()
        }

        TrackingService.getPlaces.observe(viewLifecycleOwner) {
            // The emitted value may be null, in which case getPlacesV2 receives no location.
            getPlaces(it)
        }

        TrackingService.isGpsEnabled.observe(viewLifecycleOwner) { isGpsEnabled ->
            if (!isGpsEnabled) {
                // With GPS off, the nearby place is dropped and the autoservice item is reset to
                // its no-place state.
                nearbyPlace = null
                menuAdapter.setItemAutoservice()
            }
        }
    }

    /**
     * getPlaces starts a new fetch, but getNearbyPlace reads whatever `places` holds at call time.
     */
    private fun setupPlacesAutoservice(currentLocation: LatLng) {
        handleCurrentLocation(currentLocation)
        getNearbyPlace(currentLocation)
    }

    private fun getPlaces(location: LatLng? = null) {
        placesViewModel.getPlacesV2(location, true)
    }

    private fun getNearbyPlace(currentPosition: LatLng) {
        // Skipped when `places` is null (loading) or empty (after an Error). In those cases no
        // nearby lookup happens for that position.
        places?.takeIf { it.isNotEmpty() }
            ?.let { placesViewModel.getNearbyPlace(currentPosition, it) }
    }

    private fun setPlacesForStationDialog(list: ArrayList<Place>? = null) {
        places = list
        // A dialog that is not showing is not updated. It has to read the list some other way when
        // it opens.
        if (stationsDialog.isVisible) stationsDialog.setPlaces(places)
    }

    private fun handleCurrentLocation(currentLocation: LatLng) {
        getPlaces(currentLocation)
        setCurrentLocation(currentLocation)
    }

    private fun setCurrentLocation(location: LatLng) {
        currentLocation = location
    }

    //Raffle
    private var mFirstLoad = true

    /**
     * Built as a property, so it survives view recreation and is reattached in setupUI. A verified
     * raffle click navigates to the raffles screen through the verification check, and any other
     * click dismisses the item.
     */
    private val raffleAdapter = RafflePagerAdapter { item, view, isVerify ->
        if (isVerify) {
            navigateWithUserDataVerification(
                HomeFragmentDirections.actionHomeFragmentToRafflesFragment(item),
                HomeFragmentRafflePopupClickLog(this)
            )
        } else {
            dismissRaffle(item)
        }
    }

    private fun dismissRaffle(item: Raffle) {
        // The container is hidden when removeItem returns true and shown otherwise. The view model
        // is told about the dismissal in both cases.
        if (raffleAdapter.removeItem(item)) {
            requireView().findViewById<ConstraintLayout>(R.id.fl_content_raffles)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.fl_content_raffles)?.visibility =
                View.VISIBLE
        }
        placesViewModel.dismissRaffle(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs only while an activity is attached, and it assumes that activity is a
        // BaseMainActivity.
        activity?.let {
            (it as BaseMainActivity).setupNavigationDrawer()
            it.unlockNavigationDrawer()
            // Scoped to the activity, so flags, user and toolbar state are shared with the
            // activity. The places and banner view models below are scoped to this fragment.
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(activity as Context)
            )[BaseMainViewModel::class.java]
            placesViewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext()))[PlacesViewModel::class.java]
            bannerViewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext()))[BannerViewModel::class.java]
            setupUI()
            setupObservers()
            // Raffles and banners are requested after the observers exist, so their results reach
            // the handlers above.
            placesViewModel.getRaffles()
            bannerViewModel.getBanners()
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
    }

    /**
     * No permission check is made here. A null location or a failed task falls back to fetching
     * places without a location.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) setupPlacesAutoservice(LatLng(location.latitude, location.longitude))
            else getPlaces()
        }.addOnFailureListener { getPlaces() }
    }

    private fun setupUI() {
        // flagPagoQR chooses between the two menu variants, and flagAutoservice is passed to
        // whichever one is built.
        val list = if (baseMainViewModel.flagPagoQR) HomeUtility.getMenuVariant(baseMainViewModel.flagAutoservice)
        else HomeUtility.getMenu(baseMainViewModel.flagAutoservice)

        menuAdapter = ItemMenuAdapter(list).apply {
            // After view recreation, nearbyPlace still holds the previous value because the field
            // outlives the view.
            setItemAutoservice(nearbyPlace)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_raffles).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            // Snaps so that each swipe settles on one raffle page.
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = raffleAdapter
        }

        requireView().findViewById<AppCompatImageView>(R.id.menuImageView)?.setOnClickListener {
            (activity as BaseMainActivity).openDrawerLayout()
        }

        requireView().findViewById<CardView>(R.id.view_close_raffles).setOnClickListener {
            // Only hides the container. The adapter's items and the view model are left untouched.
            requireView().findViewById<ConstraintLayout>(R.id.fl_content_raffles)?.visibility =
                View.GONE
        }

        menuAdapter.setOnItemClickListener {
            // The user's email, or "no_user" when there is no user or email, is passed to the
            // click-log callbacks.
            val userId =
                baseMainViewModel.user.value?.user?.email.run { this ?: "no_user" }
            when (it.type) {
                // PROGRAM_BENEFITS and MY_BENEFITS lead to the same destination and differ only in
                // their log callback.
                ItemType.PROGRAM_BENEFITS -> {
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToCompleteInfoFragment(
                            true,
                            CompleteInfoFragment.CompleteInfoFrom.PROGRAMS_REPSOL
                        ),
                        HomeFragmentProgramBenefitsClickLog(this, userId)
                    )
                }

                ItemType.DISCOUNT_COMMERCES -> {
                    navigateTo(
                        HomeFragmentDirections.actionHomeFragmentToProgramPromotionsFragment(),
                        HomeFragmentDiscountCommercesClickLog(this, userId)
                    )
                }

                ItemType.MY_BENEFITS -> {
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToCompleteInfoFragment(
                            true,
                            CompleteInfoFragment.CompleteInfoFrom.PROGRAMS_REPSOL
                        ),
                        HomeFragmentMyBenefitsClickLog(this, userId)
                    )
                }

                // These id-based navigations pop back to homeFragment, as do PLACES and PROFILE
                // below.
                ItemType.PROGRAM_PROMOTIONS -> {
                    navigateTo(
                        R.id.programPromotionsFragment,
                        HomeFragmentProgramPromotionsClickLog(this, userId),
                        popUpTo = R.id.homeFragment
                    )
                }

                ItemType.PLACES -> {
                    navigateTo(
                        R.id.placesmapFragment,
                        HomeFragmentPlacesClickLog(this, userId),
                        popUpTo = R.id.homeFragment
                    )
                }

                ItemType.PROFILE -> {
                    navigateTo(
                        R.id.menuFragment,
                        HomeFragmentProfileClickLog(this, userId),
                        popUpTo = R.id.homeFragment
                    )
                }

                // Passes nearbyPlace?.uid, which is null when no nearby place has been found.
                ItemType.AUTOSERVICE -> {
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToDetailPlaceFragment(
                            nearbyPlace?.uid, true
                        ), HomeFragmentAutoserviceClickLog(this, userId)
                    )
                }

                ItemType.MY_REPSOL_ID -> {
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToCompleteInformationFragment(
                            true,
                            CompleteInfoFragment.CompleteInfoFrom.ID_CLIENT
                        ),
                        HomeFragmentMyIdClickLog(this, userId)
                    )
                }

                ItemType.PAYMENT_METHOD -> {
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToPaymentMethodsFragment(),
                        HomeFragmentPaymentMethodsClickLog(this, userId)
                    )
                }

                ItemType.PIN -> {
                    // The PIN screen opens directly, without the verification check.
                    startActivity(Intent(requireContext(), OptionsPinSecurityActivity::class.java))
                }

                ItemType.PAY_QR -> {
                    // No log callback is given here, so the default closure is used.
                    navigateWithUserDataVerification(
                        HomeFragmentDirections.actionHomeFragmentToCompleteInfoFragment(
                            true,
                            CompleteInfoFragment.CompleteInfoFrom.PAY_QR
                        )
                    )
                }

                else -> {}
            }
        }

        menuAdapter.setOnAutoserviceDisableClickListener {
            // A disabled autoservice item opens the station chooser only after the same
            // verification check.
            executeWithUserDataVerification(HomeFragmentChooseStationDialog(this))
        }

        requireView()?.findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = menuAdapter
            // The list's size is fixed, so item changes do not force a re-measure of the
            // RecyclerView.
            it.setHasFixedSize(true)
        }
    }

    /**
     * Each Pair couples a verify screen with the current verified flag for email or phone. The
     * flags are read when this method is called, not when the fragment is created.
     */
    private fun navigateWithUserDataVerification(
        destination: NavDirections,
        firebaseEvent: () -> Unit = HomeFragmentNavigateWithUserDataVerificationClosure,
    ) {
        checkVerificationUserDataAndNavigate(
            Pair(
                HomeFragmentDirections.actionHomeFragmentToVerifyMailUserFragment(),
                baseMainViewModel.isVerifiedEmailUser()
            ),
            Pair(
                HomeFragmentDirections.actionHomeFragmentToVerifyPhoneUserFragment(),
                baseMainViewModel.isVerifiedMobileUser()
            ),
            destination,
            firebaseEvent
        )
    }

    /**
     * Same pairs as navigateWithUserDataVerification, but it passes an action to run instead of a
     * destination.
     */
    private fun executeWithUserDataVerification(
        execute: () -> Unit,
        firebaseEvent: () -> Unit = HomeFragmentExecuteWithUserDataVerificationClosure,
    ) {
        checkVerificationUserDataAndExecute(
            Pair(
                HomeFragmentDirections.actionHomeFragmentToVerifyMailUserFragment(),
                baseMainViewModel.isVerifiedEmailUser()
            ),
            Pair(
                HomeFragmentDirections.actionHomeFragmentToVerifyPhoneUserFragment(),
                baseMainViewModel.isVerifiedMobileUser()
            ),
            execute,
            firebaseEvent
        )
    }

    /**
     * Registered as a property initializer so that it exists before the fragment is created, as
     * registerForActivityResult requires. Any result code clears showBanner.
     */
    private val resultLauncherBanner: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { showBanner = false }

    companion object {
        /**
         * Static, so it is shared by every HomeFragment instance and outlives the view. Loading
         * sets it to null.
         */
        var places: ArrayList<Place>? = arrayListOf()
        const val KEY_STATIONS_DIALOG = "stations_dialog"
        const val EXTRA_PLACE_SELECTED = "place_selected"
    }

}
