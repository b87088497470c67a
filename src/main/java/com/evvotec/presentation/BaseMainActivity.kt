/*
 * Hosts the navigation graph in one activity and reshapes the shared chrome around it (collapsing
 * toolbar, bottom navigation, side drawer) as destinations change. Destination changes push states
 * into BaseMainViewModel. The activity observes its toolbar LiveData and renders each
 * ToolbarStateSealed subtype, while colorText carries the chosen text color to the app bar offset
 * listener. MenuViewModel drives logout: its LOADING state shows a blocking dialog, and SUCCESS or
 * ERROR recreates the activity. The lifecycle callbacks start, pause and stop the location
 * tracking service, and the permission and GPS prompts share one dialog slot, so only one shows at
 * a time.
 */
package com.evvotec.presentation

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.application.BederrApp
import com.evvotec.models.DetailPlace
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.presentation.menu.MenuViewModel
import com.evvotec.presentation.menu_drawer.NavigationAdapter
import com.evvotec.presentation.menu_drawer.NavitationUtility
import com.evvotec.service.location.TrackingService
import com.evvotec.util.GeneralState
import com.evvotec.util.TrackingUtility

/**
 * Both view models and appBarConfiguration are lateinit and assigned in onCreate. Every method
 * that reads them, including the observers and the drawer click handler, must run after onCreate
 * has reached those assignments.
 */
class BaseMainActivity : RxBaseActivity() {
    private lateinit var viewModel: BaseMainViewModel
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var menuViewModel: MenuViewModel

    /**
     * Single dialog slot shared by the logout progress dialog and showDialogMessage.
     * showDialogMessage shows nothing while this is non-null, and only that method's own buttons
     * reset it to null.
     */
    private var dialog: AlertDialog? = null
    var placeSelected = DetailPlace()
    /**
     * Title and navigation icon color chosen by the latest toolbar state and applied by the app
     * bar offset listener whenever the bar scrolls. It starts as white and is set again from the
     * white resource in onCreate.
     */
    private var colorText = Color.WHITE

    /**
     * Set by openBaseMainActivity, which already stops tracking before the new instance starts.
     */
    private var restarting = false

    /**
     * Exposed as a plain public field for Java callers. onCreate fills it with the signed-in
     * user's email, or the literal no_user when no email is known.
     */
    @JvmField
    var USER_ID: String = ""


    /**
     * Runs event first, then navigates the nav host to id with the optional arguments. Callers
     * that must gate the event, as checkVerificationUserData does, pass it only for the
     * destination they actually reach.
     */
    private fun navigateTo(
        id: Int,
        bundle: Bundle? = null,
        event: () -> Unit = {}
    ) {
        event.invoke()
        findNavController(R.id.nav_host_fragment).navigate(id, bundle)
    }

    private fun setupObserverMenuViewModel() {
        // Observed with the activity as owner, so it delivers only while the activity is started
        // and stops at destroy. LOADING replaces the dialog slot with a non-cancelable progress
        // dialog. SUCCESS and ERROR both end in a fresh activity, so a failed logout still
        // restarts the screen.
        menuViewModel.state.observe(this) {
            when (it) {
                GeneralState.LOADING -> {
                    dialog = MaterialAlertDialogBuilder(this)
                        .setTitle(resources.getString(R.string.menu_hamburger_close_session))
                        .setMessage(resources.getString(R.string.text_load) + "...")
                        .setCancelable(false)
                        .show()
                }
                GeneralState.SUCCESS, GeneralState.ERROR -> {
                    // The dialog is dismissed only if it is showing; openBaseMainActivity then
                    // finishes this instance, and the dialog reference goes with it.
                    if (dialog?.isShowing == true) dialog?.dismiss()
                    openBaseMainActivity()
                }
                else -> {}
            }
        }
    }

    /**
     * Keeps the drawer closed and blocks swipe opening. It is called for the onboarding
     * destinations and before the activity restarts itself.
     */
    fun lockNavigationDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.let {
            it.setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Re-enables swipe opening. setupNavigationDrawer calls it, so the drawer locked in onCreate
     * stays locked until that setup runs.
     */
    fun unlockNavigationDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.let {
            it.setDrawerLockMode(LOCK_MODE_UNLOCKED)
        }
    }


    /**
     * Fills the drawer header with the user's full name and the item list from NavitationUtility,
     * then maps each item id to a destination. Calling it again builds a new adapter and listener,
     * replacing the previous ones. Ids not matched by the when cause no navigation, but the drawer
     * still closes.
     */
    fun setupNavigationDrawer() {

        val navItemsRecyclerview = findViewById<RecyclerView>(R.id.navItemsRecyclerview)

        // A null user leaves the text null, which displays as an empty header.
        findViewById<AppCompatTextView>(R.id.navNameTextview)?.text =
            viewModel.userBederr?.fullName

        navItemsRecyclerview?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        navItemsRecyclerview?.setHasFixedSize(true)


        val mAdapter = NavigationAdapter().apply {
            submitList(NavitationUtility.getNavigation())
        }
        navItemsRecyclerview?.adapter = mAdapter

        unlockNavigationDrawer()

        // Transactions, coupons and raffle go through checkVerificationUserData, so an unverified
        // user lands on a verification screen instead and the matching event is not run.
        mAdapter.setOnRowItemClickListener { id: String ->
            when (id) {
                "NAV_MY_PROFILE" -> {
                    navigateTo(R.id.profileFragment, event = { NavMyProfileEvent(this)() })
                }
                "NAV_TRANSACTIONS" -> {
                    checkVerificationUserData(R.id.transactionHistoryFragment) {
                        NavTransactionsEvent(
                            this
                        )()
                    }
                }
                "NAV_COUPONS" -> {
                    checkVerificationUserData(R.id.couponsFragment) {
                        NavCouponsEvent(
                            this
                        )()
                    }
                }
                "NAV_RAFFLE" -> {
                    checkVerificationUserData(R.id.raffleFragment) {
                        NavRaffleEvent(
                            this
                        )()
                    }
                }
                "NAV_STATIONS" -> {
                    navigateTo(R.id.placesmapFragment, event = { NavStationsEvent(this)() })
                }
                "NAV_LOGOUT" -> {
                    // Logout first fetches the messaging token so the view model can unsubscribe
                    // it. A failed token task reaches closeSession through the completion listener,
                    // because a completion listener runs for every outcome.
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener {
                            if (!it.isSuccessful) {
                                menuViewModel.closeSession()
                            } else {
                                menuViewModel.unsubscribeNotification(it.result)
                            }
                        }
                }
            }

            // The drawer closes 200 ms after the click, once the navigation call has already been
            // made. This runs for every id, including unmatched ones and logout.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
            }, 200)
        }
    }

    /**
     * Email is checked before mobile: a user verified on neither goes to the email screen first.
     * Only a user verified on both reaches id, and only then does event run.
     */
    private fun checkVerificationUserData(id: Int, event: () -> Unit) {

        if (!viewModel.isVerifiedEmailUser()) {
            navigateTo(R.id.verifyMailUserFragment)
        } else if (!viewModel.isVerifiedMobileUser()) {
            navigateTo(R.id.verifyPhoneUserFragment)
        } else {
            navigateTo(id, event = event)
        }
    }

    /**
     * Shows a non-cancelable two-button dialog only when the user is logged in and the dialog slot
     * is empty, so a second request while one is open is dropped rather than queued. Close only
     * dismisses; the positive button runs function first and then dismisses. Both buttons clear
     * the slot so the next request can show.
     */
    fun showDialogMessage(
        title: String,
        message: String,
        textButton: String,
        function: () -> Unit
    ) {
        if (menuViewModel.getUserIsLogin() && dialog == null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setNegativeButton(getString(R.string.close)) { _, _ ->
                dialog?.dismiss()
                dialog = null
            }
            builder.setPositiveButton(textButton) { _, _ ->
                function.invoke()
                dialog?.dismiss()
                dialog = null
            }

            dialog = builder.create()
            dialog?.show()
        }
    }

    /**
     * Requests with TrackingUtility.REQUEST_LOCATION_PERMISSION, which onRequestPermissionsResult matches. Does nothing when
     * TrackingUtility already reports that the location permissions are held.
     */
    fun askForPermissions() {
        if (!TrackingUtility.hasLocationPermissions(applicationContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(TrackingUtility.verifyPermissions(applicationContext), TrackingUtility.REQUEST_LOCATION_PERMISSION)
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    TrackingUtility.verifyPermissions(applicationContext),
                    TrackingUtility.REQUEST_LOCATION_PERMISSION
                )
            }
        }
    }

    private fun openLocationSettings() {
        // Unlike openSettings, this starts the screen without a result launcher, so nothing is
        // rechecked when the user returns.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Registered as a property initializer, so it exists before the activity reaches STARTED, as
     * the Activity Result API requires. When the user returns from the app settings screen, every
     * permission from getArrayPermissions is checked again. If any is still not granted, the same
     * dialog offers settings again, so the cycle repeats until all are granted or the user presses
     * close.
     */
    private val resultLauncherSettings =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        {
            var isDenied = false

            val permissions = TrackingUtility.getArrayPermissions()

            permissions.forEach {
                if (ContextCompat.checkSelfPermission(
                        this, it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    isDenied = true
                }
            }

            if (isDenied) {
                showDialogMessage(
                    getString(R.string.permission_declined),
                    getString(R.string.need_approve_permission),
                    getString(R.string.go_settings)
                ) { openSettings() }
            }
        }

    private fun openSettings() {
        // The package URI built from the application id opens this app's own details page.
        // Launching through resultLauncherSettings is what triggers the recheck on return.
        resultLauncherSettings.launch(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + BuildConfig.APPLICATION_ID)
            )
        )
    }

    /**
     * Up is handed to the navigation component with appBarConfiguration, the same configuration
     * that keeps the Up arrow off the top-level destinations.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
    }


    /**
     * Order matters here: the layout must be set before any findViewById, appBarConfiguration
     * before the toolbar is bound to the nav controller, and both view models before their
     * observers. If the nav host fragment cannot be found, onCreate returns early. It then skips
     * the destination listener, the bottom menu binding, the app bar listener, the GPS observer
     * and the permission request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.rx_main_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        setupNotificationManager()

        colorText = ContextCompat.getColor(this, R.color.white)

        // Destinations treated as roots: the collapsing toolbar shows no Up arrow on them, and
        // onSupportNavigateUp uses the same set.
        val setTopLevelDestinations = setOf(
            R.id.loadFragment,
            R.id.menuFragment,
            R.id.homeFragment,
            R.id.companiesListFragment,
            R.id.registerMemberFragment,
            R.id.notificationsListFragment,
            R.id.landingFragment
        )

        appBarConfiguration = AppBarConfiguration(setTopLevelDestinations)

        // Binds the collapsing toolbar's title and Up arrow to the current destination, using the
        // top-level set above.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setupWithNavController(
            findViewById(R.id.toolbar),
            findNavController(R.id.nav_host_fragment),
            appBarConfiguration
        )

        //Lockear el menú.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED)

        // The provider keys both view models to this activity's store, so they survive
        // configuration changes and are shared with any other code that requests them from this
        // activity.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(this)).get(BaseMainViewModel::class.java)

        menuViewModel = ViewModelProvider(this, ViewModelLoadFactory(this)).get(MenuViewModel::class.java)

        // Reads the current value of the user LiveData once; a later change to the user does not
        // update USER_ID.
        USER_ID = viewModel.user.value?.user?.email ?: "no_user"

        setupObserverMenuViewModel()

        // The view model pushes bottom menu visibility here, while the destination listener below
        // also sets it directly. Whichever runs last decides what is shown.
        viewModel.bottomMenu.observe(this) {
            if (it) findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility =
                View.VISIBLE
            else findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
        }
        // Renders one toolbar layout per state. The three containers cl_parallax_image,
        // view_only_title and cl_parallax are switched so that exactly one is visible, or none for
        // Hide; the offset listener later reads them. Each branch also sets colorText. A title is
        // replaced only when state.text is non-null, so a null text keeps the previous title.
        viewModel.toolbar.observe(this) { state ->
            val scale = resources.displayMetrics.density
            when (state) {
                is ToolbarStateSealed.TextCollapsed -> {

                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

                    // Collapses the app bar without animation, which the plain Text state does not
                    // do. This state therefore starts collapsed even after a parallax screen left
                    // the bar expanded.
                    findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false, false)

                    findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                        ContextCompat.getColor(applicationContext, R.color.toolbar_color)
                    )
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim =
                        ContextCompat.getDrawable(applicationContext, R.color.toolbar_color)

                    (findViewById<LinearLayout>(R.id.ll_content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
                        AppBarLayout.ScrollingViewBehavior()
                    // ScrollingViewBehavior places ll_content below the app bar and scrolls it
                    // with the bar; requestLayout makes the coordinator apply the changed
                    // behavior.
                    findViewById<LinearLayout>(R.id.ll_content)?.requestLayout()

                    findViewById<View>(R.id.view_only_title).background =
                        ContextCompat.getDrawable(applicationContext, R.color.toolbar_color)

                    findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility = View.GONE

                    findViewById<View>(R.id.view_only_title)?.visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility = View.GONE

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity =
                        Gravity.BOTTOM
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.setExpandedTitleMarginBottom(
                        (14 * scale).toInt()
                    )

                    state.text?.let {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title =
                            it
                    }

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                        .setCollapsedTitleTextColor(
                            ContextCompat.getColor(this, R.color.toolbar_color)
                        )

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
                        ContextCompat.getColor(
                            this,
                            R.color.toolbar_color
                        )
                    )

                    // Of all the states, only this one tints the navigation icon directly; the
                    // others rely on the offset listener for that.
                    findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let {
                        it.colorFilter =
                            PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    this,
                                    R.color.toolbar_text_color
                                ), PorterDuff.Mode.SRC_ATOP
                            )
                        findViewById<Toolbar>(R.id.toolbar).navigationIcon = it
                    }

                    colorText = ContextCompat.getColor(this, R.color.toolbar_text_color)
                }


                is ToolbarStateSealed.Text -> {

                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

                    findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                        ContextCompat.getColor(applicationContext, R.color.toolbar_color)
                    )
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim =
                        ContextCompat.getDrawable(applicationContext, R.color.toolbar_color)

                    (findViewById<LinearLayout>(R.id.ll_content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
                        AppBarLayout.ScrollingViewBehavior()
                    findViewById<LinearLayout>(R.id.ll_content)?.requestLayout()

                    findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility = View.GONE

                    findViewById<View>(R.id.view_only_title)?.visibility = View.VISIBLE

                    findViewById<View>(R.id.view_only_title).background =
                        ContextCompat.getDrawable(applicationContext, R.color.toolbar_color)

                    findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility = View.GONE

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity =
                        Gravity.BOTTOM

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.setExpandedTitleMarginBottom(
                        (14 * scale).toInt()
                    )

                    state.text?.let {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title =
                            it
                    }

                    colorText = ContextCompat.getColor(this, R.color.toolbar_text_color)
                }

                is ToolbarStateSealed.Parallax2x1 -> {

                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

                    findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                        ContextCompat.getColor(applicationContext, R.color.toolbar_color)
                    )
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim =
                        ContextCompat.getDrawable(applicationContext, R.color.toolbar_color)

                    (findViewById<LinearLayout>(R.id.ll_content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
                        AppBarLayout.ScrollingViewBehavior()
                    findViewById<LinearLayout>(R.id.ll_content)?.requestLayout()

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity =
                        Gravity.BOTTOM

                    // The parallax states use a 16 dp bottom title margin; the text states and
                    // Hide use 14 dp.
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.setExpandedTitleMarginBottom(
                        (16 * scale).toInt()
                    )

                    findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.view_only_title)?.visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility = View.GONE

                    // Placeholder and error are the same drawable, so a null image still shows
                    // placeholder_list. The destination listener's Parallax2x1(null, null) sends
                    // exactly that. DiskCacheStrategy.ALL keeps both the original and the
                    // transformed image on disk.
                    Glide.with(this)
                        .load(state.image)
                        .centerCrop()
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_list)
                        .error(R.drawable.placeholder_list)
                        .into(findViewById<ImageView>(R.id.img_back))

                    state.text?.let {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title =
                            it
                    }

                    colorText = ContextCompat.getColor(this, R.color.toolbar_text_color)
                }

                is ToolbarStateSealed.Parallax1x1 -> {

                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

                    // This state pairs a white toolbar and scrim with black colorText, unlike
                    // every other state.
                    findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                        ContextCompat.getColor(applicationContext, R.color.white)
                    )
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim =
                        ContextCompat.getDrawable(applicationContext, R.color.white)

                    (findViewById<LinearLayout>(R.id.ll_content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
                        AppBarLayout.ScrollingViewBehavior()
                    findViewById<LinearLayout>(R.id.ll_content)?.requestLayout()

                    findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility = View.GONE
                    findViewById<View>(R.id.view_only_title)?.visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility = View.VISIBLE

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity =
                        Gravity.BOTTOM

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.setExpandedTitleMarginBottom(
                        (16 * scale).toInt()
                    )

                    Glide.with(this)
                        .load(state.image)
                        .centerCrop()
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_list)
                        .error(R.drawable.placeholder_list)
                        .into(findViewById(R.id.img_parallax))

                    state.text?.let {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title =
                            it
                    }

                    colorText = ContextCompat.getColor(this, R.color.black_color)
                }
                is ToolbarStateSealed.Hide -> {

                    // Hide removes the scrolling behavior, so ll_content no longer sits below the
                    // app bar. The title is left unchanged.
                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE

                    (findViewById<LinearLayout>(R.id.ll_content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
                        null
                    findViewById<LinearLayout>(R.id.ll_content)?.requestLayout()

                    findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility = View.GONE
                    findViewById<View>(R.id.view_only_title)?.visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility = View.GONE

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity =
                        Gravity.BOTTOM

                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.setExpandedTitleMarginBottom(
                        (14 * scale).toInt()
                    )

                    colorText = ContextCompat.getColor(this, R.color.white)
                }
                else -> {
                }
            }
        }

        // Notification extras are forwarded only when both notification_uid and notification_type
        // are present; either one alone is ignored. This check runs only in onCreate.
        if (intent.extras != null) {
            val uid = intent.extras?.getString("notification_uid")
            val type = intent.extras?.getString("notification_type")
            if (uid != null && type != null) {
                viewModel.setNotifications(uid, type)
            }
        }

        // The Facebook SDK is initialized and the app activated only in builds with the
        // LOGIN_FACEBOOK flag set.
        if (BuildConfig.LOGIN_FACEBOOK) {
            FacebookSdk.fullyInitialize()
            AppEventsLogger.activateApp(application)
        }

        val navHostFragment = (supportFragmentManager.findFragmentById(
            R.id.nav_host_fragment
        ) as NavHostFragment?) ?: return

        val navController = navHostFragment.navController

        // Bottom menu, toolbar and back stack depend on the destination for each client app
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (BederrApp.from(BuildConfig.APPLICATION_ID)) {
                // Only one app variant is handled. For every other value of BederrApp.from, the
                // listener does nothing, leaving the toolbar and bottom menu as the view model
                // last set them.
                BederrApp.REPSOL -> {
                    when (destination.id) {
                        R.id.autoserviceFragment,
                        R.id.detailPlaceFragment,
                        R.id.idUserFragment,
                        R.id.listPlacesFragment2,
                        R.id.placesmapFragment,
                        R.id.termsConditionsFragment -> {
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
                        }
                        // Tab roots show the bottom menu and a collapsed text toolbar.
                        R.id.companiesListFragment,
                        R.id.menuFragment,
                        R.id.notificationsListFragment -> {
                            findNavController(R.id.nav_host_fragment).popBackStack(destination.id, false)
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
                            // TextCollapsed(null) keeps the current title, since the observer only
                            // applies non-null text.
                            viewModel.setToolbarState(ToolbarStateSealed.TextCollapsed(null))
                        }
                        R.id.companyDetailFragment -> {
                            // With no image and no text, this shows the placeholder image and
                            // keeps the previous title.
                            viewModel.setToolbarState(ToolbarStateSealed.Parallax2x1(null, null))
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
                        }
                        R.id.homeFragment,
                        R.id.programPromotionsFragment -> {
                            findNavController(R.id.nav_host_fragment).popBackStack(destination.id, false)
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
                            viewModel.hideToolbar()
                        }
                        R.id.landingFragment,
                        R.id.loadFragment,
                        R.id.loginFragment,
                        R.id.tutorialFragment -> {
                            // Onboarding and login screens lock the drawer closed and hide all
                            // chrome. The drawer stays locked until setupNavigationDrawer unlocks
                            // it.
                            lockNavigationDrawer()
                            viewModel.setToolbarState(ToolbarStateSealed.Hide)
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
                        }
                        else -> {
                            // Any other destination gets a plain title bar with the bottom menu
                            // hidden.
                            viewModel.setToolbarState(ToolbarStateSealed.Text(null))
                            findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
                        }
                    }
                }
                else -> {
                }
            }
        }



        // Binds the bottom menu to navController, so selecting an item navigates and the selected
        // item follows destination changes.
        setupBottomNavMenu(navController)

        //CollapsingToolbar
        findViewById<AppBarLayout>(R.id.app_bar)?.addOnOffsetChangedListener(
            object : AppBarLayout.OnOffsetChangedListener {

                // Refreshed from totalScrollRange on every callback, so its initial -1 never
                // reaches the comparison.
                var scrollRange = -1
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    //  Vertical offset == 0 indicates appBar is fully expanded.
                    scrollRange = appBarLayout.totalScrollRange
                    // verticalOffset runs from 0 when the bar is fully expanded to minus the
                    // scroll range when it is collapsed, so this is true once at least half is
                    // collapsed. With a range of 300, offset -150 gives 0 and takes this branch;
                    // offset -100 gives 100 and does not.
                    if (scrollRange + verticalOffset * 2 <= 0) {

                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
                            colorText
                        )
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                            .setCollapsedTitleTextColor(colorText)

                        // The icon gets both a tint and a SRC_ATOP color filter, and is then set
                        // back on the toolbar.
                        findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(colorText)

                        findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let {
                            it.colorFilter =
                                PorterDuffColorFilter(colorText, PorterDuff.Mode.SRC_ATOP)
                            findViewById<Toolbar>(R.id.toolbar).navigationIcon = it
                        }

                    } else {
                        // While more than half expanded, colorText is used only if no parallax
                        // container is showing. Over a parallax image, the title and icon always
                        // take toolbar_text_color, so the 1x1 state's black colorText appears only
                        // once the bar is mostly collapsed.
                        if (findViewById<ConstraintLayout>(R.id.cl_parallax_image)?.visibility != View.VISIBLE
                            && findViewById<ConstraintLayout>(R.id.cl_parallax)?.visibility != View.VISIBLE
                        ) {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                                .setCollapsedTitleTextColor(
                                    colorText
                                )

                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
                                colorText
                            )

                            findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(colorText)

                            findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let {
                                it.colorFilter =
                                    PorterDuffColorFilter(colorText, PorterDuff.Mode.SRC_ATOP)
                                findViewById<Toolbar>(R.id.toolbar).navigationIcon = it
                            }

                        } else {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                                .setCollapsedTitleTextColor(
                                    ContextCompat.getColor(
                                        this@BaseMainActivity,
                                        R.color.toolbar_text_color
                                    )
                                )

                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
                                ContextCompat.getColor(this@BaseMainActivity, R.color.toolbar_text_color)
                            )

                            findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let {
                                it.colorFilter =
                                    PorterDuffColorFilter(
                                        ContextCompat.getColor(
                                            this@BaseMainActivity,
                                            R.color.toolbar_text_color
                                        ), PorterDuff.Mode.SRC_ATOP
                                    )
                                findViewById<Toolbar>(R.id.toolbar).navigationIcon = it
                            }
                        }
                    }
                }
            }
        )

        // Each false emission offers location settings through the shared dialog slot. The prompt
        // is skipped while another dialog is open or while the user is logged out.
        TrackingService.isGpsEnabled.observe(this) {
            if (!it) {
                showDialogMessage(
                    getString(R.string.location_inactive),
                    getString(R.string.need_active_location),
                    getString(R.string.go_location)
                ) { openLocationSettings() }
            }
        }

        // Permissions are requested last in onCreate, after every observer is attached.
        askForPermissions()

    }

    /**
     * Opens the drawer from the start edge. LOCK_MODE_LOCKED_CLOSED blocks only the user's swipe,
     * not this programmatic call.
     */
    fun openDrawerLayout() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
    }

    /**
     * Public entry to the same location prompt that the GPS observer shows.
     */
    fun showOpenLocationSettings() {
        showDialogMessage(
            getString(R.string.location_inactive),
            getString(R.string.need_active_location),
            getString(R.string.go_location)
        ) { openLocationSettings() }
    }

    /**
     * Each resume starts or resumes tracking and then rechecks the session. Both steps do nothing
     * for a logged-out user.
     */
    override fun onResume() {
        super.onResume()
        startLocationService()
        verifySession()
    }

    /**
     * showMessageSessionBackground runs only for a logged-in user whose verifyTimeSession returns
     * false.
     */
    private fun verifySession() {
        if (menuViewModel.getUserIsLogin() && !menuViewModel.verifyTimeSession()) {
            showMessageSessionBackground()
        }
    }

    /**
     * Delivers action to TrackingService through startService on the application context. Nothing
     * is sent while the user is logged out, so pause and stop commands are skipped in that state
     * too.
     */
    private fun sendCommandToService(action: String) {
        if (menuViewModel.getUserIsLogin()) {
            Intent(this, TrackingService::class.java).also {
                it.action = action

                applicationContext.startService(it)
            }
        }
    }

    private fun startLocationService() {
        sendCommandToService("ACTION_START_OR_RESUME_SERVICE")
    }

    private fun pauseLocationService() {
        sendCommandToService("ACTION_PAUSE_SERVICE")
    }

    private fun stopLocationService() {
        sendCommandToService("ACTION_STOP_SERVICE")
    }

    /**
     * Pause, resume and destroy map to the pause, start-or-resume and stop commands, so tracking
     * follows this activity's lifecycle.
     */
    override fun onPause() {
        super.onPause()
        pauseLocationService()
    }

    /**
     * Handles only request code 0 from askForPermissions. The prompt appears when
     * shouldShowRequestPermissionRationale is true for any requested permission, whatever the
     * grant results array holds.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == TrackingUtility.REQUEST_LOCATION_PERMISSION) {
            var isDenied = false
            permissions.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                    isDenied = true
                }
            }

            if (isDenied) {
                showDialogMessage(
                    getString(R.string.permission_declined),
                    getString(R.string.need_approve_permission),
                    getString(R.string.go_settings)
                ) { openSettings() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!restarting) stopLocationService()
    }

    /**
     * An open drawer is closed first; otherwise the fragment manager's own back stack is popped.
     * Only when neither applies does the default behavior run.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout)?.isDrawerOpen(GravityCompat.START)!!) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Replaces this activity with a new instance: tracking is stopped and the drawer locked before
     * the new one starts, and finish removes this one. The logout observer calls it after SUCCESS
     * or ERROR.
     */
    fun openBaseMainActivity() {
        stopLocationService()
        restarting = true
        lockNavigationDrawer()
        startActivity(Intent(this, BaseMainActivity::class.java))
        finish()
    }

    /**
     * Creates the default notification channel on Android 8.0 and later, where notifications need
     * a channel. Creating it again with the same id on every onCreate is allowed and only updates
     * its name and description.
     */
    private fun setupNotificationManager() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "default",
                "General",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificaciones generales para Marca Ejemplo"
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun setupBottomNavMenu(navController: NavController) {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.setupWithNavController(
            navController
        )
    }

}
