/*
 * Runs the app's startup checks and sends the user to the right screen once they finish. The
 * fragment observes a stream of load steps from LoadViewModel and reacts in manageLoading. A
 * successful step starts the next check in the view model: app, update, login, program, user,
 * location or area, then tutorial. Error, country, city, update and navigation steps change the
 * view, show dialogs or move to another screen. A pending push notification, stored from
 * BaseMainViewModel, is opened only after the final navigation. Both view models must be set up in
 * onViewCreated before any observer or dialog runs.
 */
package com.evvotec.presentation.load_information.load

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.evvotec.R
import com.evvotec.base.DialogMessage
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.base.ViewLoadStep
import com.evvotec.presentation.update_app.AppUpdateManager
import com.evvotec.util.State
import com.evvotec.util.TrackApp
import com.evvotec.util.getAgeFromDate
import com.evvotec.util.toDateFromSimpleDate
import com.evvotec.view.notifications.activities.NotificationDetailActivity

class LoadFragment : RxBaseFragment() {
    /**
     * Scoped to the activity and assigned in setupViewModel; every observer, dialog and location
     * callback calls it, so none of them may run before onViewCreated.
     */
    private lateinit var loadViewModel: LoadViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel

    /**
     * Holds a pending push notification until startup navigation ends; openDetailNotification acts
     * only when both this and notificationType are non-null.
     */
    private var notificationUid: String? = null
    private var notificationType: String? = null

    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Assigned only in checkLocationPermissions; getLocation reads it, which also covers the call
     * from onRequestPermissionsResult because the permission request is only made after this
     * assignment.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient

    /**
     * A null pair clears both fields, so a pending notification is dropped rather than half kept.
     */
    private val manageNotification =
        Observer<Pair<String, String>?> { pair ->
            notificationUid = pair?.first
            notificationType = pair?.second
        }

    @SuppressLint("SetTextI18n")
    private val manageLoading =
        Observer<ViewLoadStep> { step ->
            step?.let {
                // Both buttons are hidden first, so they stay visible only while the latest step
                // is ERROR.
                requireView().findViewById<Button>(R.id.btn_reload)?.visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_close)?.visibility = View.GONE
                when (step.status) {
                    ViewLoadStep.Status.ERROR -> {
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                        requireView().findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                        requireView().findViewById<Button>(R.id.btn_reload)?.visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.btn_close)?.visibility = View.VISIBLE
                        // Listeners are set again on every error; reload restarts the whole chain
                        // from its first check, verifyApp.
                        requireView().findViewById<Button>(R.id.btn_reload)?.setOnClickListener {
                            loadViewModel.verifyApp()
                        }
                        requireView().findViewById<Button>(R.id.btn_close)?.setOnClickListener {
                            // Close wipes the stored session and relaunches BaseMainActivity,
                            // finishing the current activity so it is not left on the back stack.
                            loadViewModel.deleteAllSession()
                            startActivity(
                                Intent(
                                    activity,
                                    BaseMainActivity::class.java
                                )
                            )
                            activity?.finish()
                        }
                    }
                    // No handling here; the step leaves the screen as it was after the buttons
                    // were hidden.
                    ViewLoadStep.Status.SHOW_VERIFY_PHONE -> {
                    }
                    ViewLoadStep.Status.CHOOSE_COUNTRY -> {
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                        // The dialog appears only if the countries state is already SUCCESS when
                        // this step arrives; otherwise only the message changes.
                        showCountriesDialog()
                    }
                    ViewLoadStep.Status.CHOOSE_CITY -> {
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                        showAreasDialog()
                    }
                    ViewLoadStep.Status.SHOW_LANDING -> {
                        it.let {
                            val action = LoadFragmentDirections.actionLoadFragmentToLandingFragment()
                            findNavController().navigate(action)
                        }
                    }
                    ViewLoadStep.Status.NEED_UPDATE -> {
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                        // The dialog's action dismisses it, opens the store page and finishes the
                        // activity, so the user cannot continue past this step.
                        val alertDialog = DialogMessage(
                            requireActivity(),
                        ) {
                            it.dismiss()
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.app")
                                )
                            )
                            activity?.finish()
                        }
                        alertDialog.setData(step.message, true)
                        alertDialog.show()
                    }
                    ViewLoadStep.Status.NEED_COMPLETE_USER_INFO -> {
                        val action = LoadFragmentDirections.actionLoadFragmentToCompleteInfoFragment()
                        this.findNavController().navigate(action)
                    }
                    ViewLoadStep.Status.SHOW_LOGIN_DOCUMENT -> {
                        val action = LoadFragmentDirections.actionLoadFragmentToLoginDocumentFragment()
                        this.findNavController().navigate(action)
                    }
                    ViewLoadStep.Status.SEE_TUTORIAL -> {
                        val action = LoadFragmentDirections.actionLoadFragmentToTutorialFragment()
                        findNavController().navigate(action)
                    }
                    // Each finished check starts the next one: VERIFY_APP leads to verifyUpdate,
                    // then verifyIsLogin, then verifyBenefitProgram, then verifyUser. VERIFY_USER
                    // leads to the location lookup, VERIFY_CITY or VERIFY_PHONE leads to
                    // verifyTutorial, and VERIFY_TUTORIAL leads to navigation.
                    ViewLoadStep.Status.SUCCESS -> {
                        when (step.step) {
                            ViewLoadStep.Step.VERIFY_APP -> {
                                loadViewModel.verifyUpdate()
                            }
                            ViewLoadStep.Step.VERIFY_UPDATE -> {
                                loadViewModel.verifyIsLogin()
                            }
                            ViewLoadStep.Step.VERIFY_LOGIN -> {
                                loadViewModel.verifyBenefitProgram()
                            }
                            ViewLoadStep.Step.VERIFY_CITY -> {
                                loadViewModel.verifyTutorial()
                            }
                            ViewLoadStep.Step.VERIFY_PROGRAM -> {
                                // The current value is read once; if it is null, analytics and
                                // setProgramStatus are skipped but verifyUser still runs, so the
                                // chain continues.
                                val program = loadViewModel.program.value

                                program?.let {
                                    // Segment names and ids are joined with commas in list order.
                                    // For example, segments named A and B with uids 1 and 2 give
                                    // "A,B" and "1,2", and an empty list gives "". A missing
                                    // selectLevel sends "" for both level fields.
                                    val segments =
                                        program.segments.joinToString(",") { s -> s.name.toString() }
                                    val segmentsIds =
                                        program.segments.joinToString(",") { s -> s.uid.toString() }
                                    TrackApp.registerUser(
                                        Firebase.analytics,
                                        mapOf(
                                            TrackApp.UserProperties.USER_SEGMENT_NAMES to segments,
                                            TrackApp.UserProperties.USER_SEGMENT_IDS to segmentsIds,
                                            TrackApp.UserProperties.USER_LEVEL_ID to (program.selectLevel?.uid
                                                ?: ""),
                                            TrackApp.UserProperties.USER_LEVEL_NAME to (program.selectLevel?.title
                                                ?: "")
                                        )
                                    )

                                    baseMainViewModel.setProgramStatus(it)
                                }
                                loadViewModel.verifyUser()
                            }
                            ViewLoadStep.Step.VERIFY_USER -> {
                                // If the user is null, analytics and setUserStatus are skipped,
                                // but the location lookup below still runs.
                                val user = loadViewModel.user.value
                                user?.let {
                                    TrackApp.registerUser(
                                        Firebase.analytics,
                                        mapOf(
                                            TrackApp.UserProperties.USER_BIRTHDAY to (it.birthdate?.toDateFromSimpleDate()
                                                ?: ""),
                                            TrackApp.UserProperties.USER_AREA_ID to (it.area?.uid
                                                ?: ""),
                                            TrackApp.UserProperties.USER_GENDER to (it.gender
                                                ?: ""),
                                            TrackApp.UserProperties.USER_AREA_NAME to (it.area?.name
                                                ?: ""),
                                            TrackApp.UserProperties.USER_AGE to (getAgeFromDate(
                                                it.birthdate
                                            ))
                                        )
                                    )
                                    baseMainViewModel.setUserStatus(it)
                                }

                                // The location result (or its absence) decides which area check
                                // the view model runs next.
                                checkLocationPermissions()

                            }
                            ViewLoadStep.Step.VERIFY_PHONE -> {
                                loadViewModel.verifyTutorial()
                            }
                            ViewLoadStep.Step.VERIFY_TUTORIAL -> {
                                val app = loadViewModel.app.value

                                app?.let {
                                    // Multisite apps skip the update check. They go straight to
                                    // the companies list and never open a pending notification on
                                    // this path.
                                    if (it.isMultisite) { // Navigate to CompaniesListFragment
                                        val appPrefs =
                                            NavOptions.Builder().setPopUpTo(R.id.loadFragment, true)
                                                .setLaunchSingleTop(true).build()

                                        findNavController().navigate(
                                            R.id.companiesListFragment,
                                            null,
                                            appPrefs
                                        )
                                    } else {
                                        // Navigation waits for the update manager to call back.
                                        // openDetailNotification runs after navigation, so the
                                        // detail activity opens on top of the new screen.
                                        appUpdateManager.checkForUpdates(
                                            it.android_version
                                        ) {
                                            if (step.status == ViewLoadStep.Status.SEE_TUTORIAL) {
                                                val action =
                                                    LoadFragmentDirections.actionLoadFragmentToTutorialFragment()
                                                findNavController().navigate(action)
                                            } else {
                                                val appPrefs =
                                                    NavOptions.Builder()
                                                        .setPopUpTo(R.id.loadFragment, true)
                                                        .setLaunchSingleTop(true).build()
                                                findNavController().navigate(
                                                    R.id.homeFragment,
                                                    null,
                                                    appPrefs
                                                )
                                            }
                                            openDetailNotification()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Loading and any unhandled status only replace the message text.
                    ViewLoadStep.Status.LOADING ->
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                    else -> {
                        requireView().findViewById<TextView>(R.id.message)?.text = step.message
                    }
                }
            }
        }


    private fun checkLocationPermissions() {
        // The client is created here on each call, before getLocation uses it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        getLocation()
    }

    private fun getLocation() {
        // If the fragment has no activity, nothing happens and no area check is started.
        activity?.let { context ->
            if ((ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                // The fragment form of requestPermissions sends the answer to
                // onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
                requestPermissions(
                    arrayOf(
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    REQUEST_LOCATION_PERMISSION
                )
            } else {
                // lastLocation can be null, for example when no fix is cached. Null and failure
                // both fall back to the check without location, so the chain never stops here once
                // permission is granted.
                mFusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        loadViewModel.checkAreaFromLocation(
                            location.latitude,
                            location.longitude
                        )
                    } else {
                        loadViewModel.verifyAreaWithoutLocation()
                    }
                }.addOnFailureListener {
                    loadViewModel.verifyAreaWithoutLocation()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Any outcome other than a granted location permission still moves the area check forward
        // without coordinates.
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                // grantResults is empty when the permission request is interrupted, so size is
                // checked before reading index 0.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    // Calling getLocation again now takes the granted branch and reads the last
                    // known location.
                    getLocation()
                } else {
                    loadViewModel.verifyAreaWithoutLocation()
                }
                return
            }
            else -> {
                // Results for any other request code also trigger the area check without location.
                loadViewModel.verifyAreaWithoutLocation()
            }
        }
    }

    private fun openDetailNotification() {
        // Both fields come from the BaseMainViewModel notification pair. The extras keys and the
        // by_push flag are what NotificationDetailActivity receives, and afterwards the view model
        // is asked to delete the stored notification.
        if (notificationType != null && notificationUid != null) {
            val intent =
                Intent(activity, NotificationDetailActivity::class.java).apply {
                    putExtra(
                        "notification_uid",
                        notificationUid
                    )
                    putExtra(
                        "notification_type",
                        notificationType
                    )
                    putExtra("by_push", true)
                }
            startActivity(intent)
            baseMainViewModel.deleteNotification()
        }
    }

    private fun setupViewModel() {
        // ViewModelProvider is given the activity, so both view models are shared with other
        // fragments of the same activity and outlive this fragment's view.
        activity?.let {
            loadViewModel =
                ViewModelProvider(
                    it,
                    ViewModelLoadFactory(it)
                ).get(LoadViewModel::class.java)
            // The first check starts before steps is observed. LiveData delivers its latest value
            // to a new active observer, so the result emitted by then is still handled.
            loadViewModel.verifyApp()

            baseMainViewModel =
                ViewModelProvider(
                    it,
                    ViewModelLoadFactory(it)
                ).get(BaseMainViewModel::class.java)
            baseMainViewModel.hideToolbar()

            // Observers are bound to viewLifecycleOwner, so they are removed when this view is
            // destroyed and requireView() is only reached while a view exists.
            baseMainViewModel.notification.observe(viewLifecycleOwner, manageNotification)
            loadViewModel.steps.observe(viewLifecycleOwner, manageLoading)

            // Both flags are set to true each time the view is created.
            loadViewModel.setFlagAutoservice(true)
            loadViewModel.setFlagPagoQR(true)
        }
    }

    private fun showAreasDialog() {
        // No dialog is shown unless the areas state is SUCCESS at this moment.
        val vs = loadViewModel.areas.value
        if (vs != null && vs.status == State.SUCCESS) {
            val areas = vs.data as List<Area>?
            val areasName = areas?.map {
                it.name ?: ""
            }?.toTypedArray() ?: emptyArray()

            // Not cancelable, so the user must pick an area before the flow can continue.
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(resources.getString(R.string.areas_dialog_title))
                .setCancelable(false)
                .setItems(areasName) { dialog, which ->
                    val area = areas?.get(which)
                    dialog.dismiss()
                    area?.let {
                        loadViewModel.updateUserCity(it)
                    }
                }
                .show()
        }
    }

    private fun showCountriesDialog() {
        val vs = loadViewModel.countries.value
        if (vs != null && vs.status == State.SUCCESS) {
            // Same pattern as the areas dialog: list order links each shown name to its country,
            // and a null list gives an empty dialog.
            val countries = vs.data as List<Country>?
            val countriesName = countries?.map {
                it.name ?: ""
            }?.toTypedArray() ?: emptyArray()

            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(resources.getString(R.string.countries_dialog_title))
                .setCancelable(false)
                .setItems(countriesName) { dialog, which ->
                    val country = countries?.get(which)
                    dialog.dismiss()
                    // The chosen country goes to getCities, which takes the flow to city
                    // selection.
                    loadViewModel.getCities(country)
                }
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, before any view exists, so it is ready when the VERIFY_TUTORIAL
        // step calls checkForUpdates.
        appUpdateManager =
            AppUpdateManager(this@LoadFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_load, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreate because the observers use viewLifecycleOwner and
        // requireView().
        setupViewModel()
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to recognise the location permission
         * answer.
         */
        const val REQUEST_LOCATION_PERMISSION = 155
    }

}
