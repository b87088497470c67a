/*
 * Hosts the main screen for the current benefit program: a bottom tab bar whose tabs swap
 * fragments into one content frame, a notification badge, and optional forced banners shown over
 * everything on first launch. onCreate styles the bar and toolbar from the program's colours,
 * reads push and banner extras from the launch intent, and renders the first fragment through
 * renderFragments. renderFragments keeps the current section in env and opens a pending push
 * notification detail screen after any render. Notification counts arrive through the event bus,
 * which is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.evvotec.view.explore_program.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.aurelhubert.ahbottomnavigation.notification.AHNotification
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.service.bus.EventBusManager
import com.evvotec.service.bus.NotificationService
import com.evvotec.service.bus.EventRequestBus
import com.evvotec.util.SessionManager
import com.evvotec.util.TrackApp
import com.evvotec.util.isColorDark
import com.evvotec.view.boxes.DetailBoxFragment
import com.evvotec.view.dipoo.DipooActivity
import com.evvotec.view.explore_program.fragments.ExplorerProgramPromotionsFragment
import com.evvotec.view.explore_program.fragments.SectionsRectangleExplorerFragment
import com.evvotec.view.explore_program.fragments.SectionsSquareExplorerFragment
import com.evvotec.view.forced_banners.ForcedBannerFragment
import com.evvotec.view.menu.MenuFragment
import com.evvotec.view.notifications.activities.NotificationDetailActivity
import com.evvotec.view.notifications.fragments.ListNotificationsFragment
import com.evvotec.view.places.fragments.ListPlacesFragment
import com.evvotec.view.search.activities.SearchActivity

import kotlinx.android.synthetic.main.activity_navigation_only.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Only the box fragment is cached and reused across renders; the other fragment fields are
     * replaced with a new instance on every visit to their section.
     */
    private var explorerFragment: ExplorerProgramPromotionsFragment? = null

    private var explorerFragmentSections: SectionsSquareExplorerFragment? = null
    private var explorerFragmentSections2: SectionsRectangleExplorerFragment? = null
    private var listPlacesFragment: ListPlacesFragment? = null
    private var explorerBox: DetailBoxFragment? = null
    private var listNotificationsFragment: ListNotificationsFragment? = null
    private var menuFragment: MenuFragment? = null
    /**
     * Set from the launch intent and cleared by renderFragments once the detail screen has been
     * opened, so a push opens it at most once.
     */
    private var notificationId: String? = null
    private var notificationType: String? = null
    private var showNotification = false
    private var showBanners = false

    private var sessionManager: SessionManager? = null
    /**
     * Name of the section currently shown; empty until the first renderFragments call, which uses
     * the empty value to render the default section.
     */
    private var env = ""

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        var HOME = "HOME"
        var SEARCH = "SEARCH"
        var CHAT = "CHAT"
        var CODE = "CODE"
        var BOX = "BOX"
        var ACCOUNT = "ACCOUNT"
        var LOCALS = "LOCALS"
        var NOTIFICATIONS = "NOTIFICATIONS"
    }

    /**
     * Tab index that receives the notification badge; onCreate increments it once for each of the
     * first two tabs, leaving 2, which matches the NOTIFICATIONS entry in maps.
     */
    private var notificationPosition: Int = 0
    /**
     * Maps section names to tab indexes; only HOME, SEARCH, NOTIFICATIONS and ACCOUNT are filled
     * in, so selectMenu sends any other name to tab 0.
     */
    private var maps: MutableMap<String, Int> = mutableMapOf()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_navigation_only)

        sessionManager = SessionManager(this)
        maps = mutableMapOf()

        val item1 = AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_home, R.color.white_color)
        val item2 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_search, R.color.white_color)
        val item3 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_notifications, R.color.white_color)
        val item4 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_menu, R.color.white_color)
        val item5 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_chat_bubble, R.color.white_color)
        val item6 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_code_active, R.color.white_color)
        val item7 =  AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_store, R.color.white_color)

        // The apply blocks run after each tab is added and record its index, so the maps entries
        // follow the order of these four calls.
        bottom_navigation.addItem(item1).apply { notificationPosition++; maps[HOME] = 0 };
        bottom_navigation.addItem(item2).apply { notificationPosition++; maps[SEARCH] = 1 }
        bottom_navigation.addItem( item3).apply { maps[NOTIFICATIONS] = 2 };
        bottom_navigation.addItem(item4).apply { maps[ACCOUNT] = 3 }

        val program = sessionManager?.getDefaultBenefitProgram()

        cv_city.visibility = View.VISIBLE
        cv_level.visibility = View.GONE
        cv_range.visibility = View.GONE

        // With no program colour the theme primary is used; otherwise the stored value gets a "#"
        // prefix, so it must be bare hex digits, e.g. "1A2B3C" becomes "#1A2B3C".
        if((program?.safeColor ?: "").isEmpty()){
            bottom_navigation?.defaultBackgroundColor = ContextCompat.getColor(this, R.color.primary)
        }else{
            bottom_navigation?.defaultBackgroundColor = Color.parseColor("#${program?.safeColor ?: "000000"}")
        }

        bottom_navigation?.isBehaviorTranslationEnabled = false

        bottom_navigation?.accentColor = Color.parseColor("#FFFFFF")
        // Unselected icons contrast with the bar: translucent white on a dark colour, translucent
        // grey on a light one; with no program the "000000" fallback counts as dark.
        bottom_navigation?.inactiveColor =  if((program?.safeColor ?: "000000").isColorDark()) ContextCompat.getColor(this, R.color.color_transparent_white) else ContextCompat.getColor(this, R.color.color_transparent_grey)

        // With level colours enabled, the toolbar takes the selected level's colour, defaulting to
        // white, and the name and city text switch to white or black so they stay readable on it.
        if(BuildConfig.COLOR_LEVEL){
            val color = sessionManager?.getDefaultBenefitProgram()?.selectLevel?.safeColor ?: "FFFFFF"
            cl_toolbar?.background = ColorDrawable(Color.parseColor("#${color}"))

            if(color.isColorDark()){
                tv_name?.setTextColor(Color.WHITE)
                tv_city?.setTextColor(Color.WHITE)
            } else {
                tv_name?.setTextColor(Color.BLACK)
                tv_city?.setTextColor(Color.BLACK)
            }
        }

        bottom_navigation.currentItem = 0

        // Starts the badge with empty text in red; onEvent later replaces it with the count text
        // in the accent colour at the same position.
        val notification = AHNotification.Builder()
                .setText("")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.red_color))
                .setTextColor(ContextCompat.getColor(this, R.color.white_color))
                .build()

        bottom_navigation.setNotification(notification, notificationPosition)
        bottom_navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE)

        // The back button clears the stored default program before opening the program picker and
        // finishes this screen, so returning here needs a program to be chosen again.
        if(BuildConfig.DIPPO) {
            btn_back.visibility = View.VISIBLE
            btn_back.setOnClickListener {
                sessionManager?.setDefaultBenefitProgram(null)
                startActivity(Intent(baseContext, DipooActivity::class.java))
                finish()
            }
            tv_city.visibility = View.GONE
        } else {
            btn_back.visibility = View.GONE
        }


        // Returning true lets the bar mark the tab as selected; the wasSelected checks stop a tap
        // on the current tab from rebuilding its fragment.
        bottom_navigation.setOnTabSelectedListener { position, wasSelected ->
            when(position){
                0 -> {
                    if(!wasSelected) {
                        // Tab 0 shows the box detail instead of the home explorer when the build
                        // is limited to the first box.
                        if(BuildConfig.ONLY_FIRST_BOX) renderFragments(BOX) else renderFragments(HOME)
                    }
                    return@setOnTabSelectedListener true
                }
                // The search tab opens its own screen and stays unselected
                1, R.id.menu_search -> {
                    startActivity(Intent(this, SearchActivity::class.java))
                    return@setOnTabSelectedListener false
                }
                2 -> {
                    if(!wasSelected) {
                        renderFragments(NOTIFICATIONS)
                    }
                    return@setOnTabSelectedListener true
                }
                3 -> {
                    if(!wasSelected) {
                        renderFragments(ACCOUNT)
                    }
                    return@setOnTabSelectedListener true
                }
            }
            return@setOnTabSelectedListener true
        }

        val logo = program?.companyLogo
        // The circle placeholder is shown while the logo loads and again if loading fails.
        Glide.with(img_logo.context).load(logo).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder_circle).error(R.drawable.placeholder_circle).into(img_logo)

        val bundle = intent.extras

        if(bundle != null){
            notificationId = intent.extras?.getString("notification_uid")
            notificationType = intent.extras?.getString("notification_type")
            val banners = intent.extras?.getString("forced_banners")

            // A satisfaction survey push never opens the detail screen; the check ignores case,
            // and the keys are removed from the bundle in both branches so they are not read
            // again.
            if ((notificationType ?: "").toLowerCase() == "satisfaction_survey") {
                showNotification = false
                bundle.remove("notification_uid")
                bundle.remove("notification_type")
            } else if (notificationId != null && notificationType != null) {
                bundle.remove("notification_uid")
                bundle.remove("notification_type")
                showNotification = true
            }

            if(banners != null) showBanners = true

        }

        // Runs only on a fresh launch: after a configuration change the fragment manager restores
        // the previous fragments, and env stays empty until the next tab tap.
        if(savedInstanceState == null) {
            // env is still empty here, so renderFragments renders the default section (home, or
            // box in first-box builds) and opens any pending push detail.
            renderFragments(env)
            // The launch intent can choose the starting tab through the "fragment" extra,
            // defaulting to tab 0.
            bottom_navigation.currentItem = intent.getIntExtra("fragment", 0)

            if(showBanners){
                val banners = if(bundle != null) bundle.getString("forced_banners", null) else null

                if(banners != null){
                    try {
                        val listResponse = Gson().fromJson(banners, ListResponseBanners::class.java)

                        // Banners are shown only when the decoded list reports at least one item;
                        // while they are visible the bottom bar and the floating button are hidden
                        // until hideBanner restores them.
                        if(listResponse.count > 0){

                            layout_banners?.visibility = View.VISIBLE
                            val fragment = ForcedBannerFragment.newInstance(banners)
                            supportFragmentManager
                                    .beginTransaction()
                                    .replace(R.id.layout_banners, fragment, ForcedBannerFragment::class.java.name)
                                    .commit()
                            bottom_navigation.visibility = View.GONE
                            this.hideFab()


                        } else {
                            layout_banners?.visibility = View.GONE
                            bottom_navigation.visibility = View.VISIBLE
                        }

                        bundle.remove("forced_banners")
                    }catch (e: Exception){
                        bundle.remove("forced_banners")
                        layout_banners?.visibility = View.GONE
                        bottom_navigation.visibility = View.VISIBLE
                    }
                }else{
                    layout_banners?.visibility = View.GONE
                    bottom_navigation.visibility = View.VISIBLE
                }
            }


        }

        // Registered after the views are set up so events handled on the main thread can update
        // the bottom bar; unregistered in onDestroy.
        EventBusManager.register(this)
        NotificationService.start(this)
    }

    /**
     * Moves the bottom bar to the tab for a section name; names missing from maps, such as BOX or
     * LOCALS, select tab 0.
     */
    fun selectMenu(enviorement : String){
        this.bottom_navigation.currentItem = maps[enviorement] ?: 0
    }

    /**
     * Closes the forced banners and brings back the bottom bar and floating button that onCreate
     * hid while they were shown.
     */
    fun hideBanner(){
        layout_banners?.visibility = View.GONE
        bottom_navigation.visibility = View.VISIBLE
        this.showFab()
    }

    fun hideFab(){
        fab.hide()
    }

    fun showFab(){
        fab.show()
    }

    override fun onDestroy() {
        EventBusManager.unregister(this)
        super.onDestroy()
    }

    /**
     * Called on the main thread because both branches touch views or start requests from the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestBus) {

        // A response carries the badge text in its message and replaces the badge on the
        // notifications tab.
        if (event.type == EventRequestBus.EVENT_RESPONSE_NOTIFICATION) {
            val notification = AHNotification.Builder()
                    .setText(event.message)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.accent))
                    .setTextColor(ContextCompat.getColor(this, R.color.white_color))
                    .build()
            bottom_navigation.setNotification(notification, notificationPosition)
        }

        if (event.type == EventRequestBus.EVENT_CONSULT_NOTIFICATION) {
            this.consultNotifications()
        }
    }

    /**
     * Posts a request with an empty message; the answer comes back to onEvent as a response event.
     */
    fun consultNotifications() {
        NotificationService.request(EventRequestBus(EventRequestBus.EVENT_REQUEST_NOTIFICATION, ""))
    }

    /**
     * Keeps the floating button hidden while banners cover the screen, and refreshes the badge
     * each time the screen returns to the foreground.
     */
    override fun onResume() {
        if(layout_banners?.visibility == View.VISIBLE){
            this.hideFab()
        } else {
            this.showFab()
        }
        super.onResume()
        this.consultNotifications()
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout, message)
    }

    /**
     * While banners are visible, Up only closes them and returns false; otherwise it behaves like
     * Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        if(layout_banners?.visibility == View.VISIBLE){
            this.hideBanner()
            return false
        }
        onBackPressed()
        return true
    }

    /**
     * Replaces the content frame with the fragment for the given section and logs a section click
     * to analytics. When env is empty, the default section is rendered first; e.g.
     * renderFragments("") in a first-box build sets env to BOX and recurses with BOX, which
     * renders the box and opens any pending push, while the outer call matches no branch. After
     * recreation, the first tab tap runs this default render before rendering the requested
     * section.
     */
    fun renderFragments(enviorement : String) {
        val layout = findViewById<View>(R.id.app_bar) as AppBarLayout
        if(env.isEmpty()) {
            if(BuildConfig.ONLY_FIRST_BOX) {
                env = BOX
                // env is already set, so this nested call skips the default block and goes
                // straight to the BOX branch.
                renderFragments(env)
            } else {
                env = HOME
                explorerFragment = ExplorerProgramPromotionsFragment.newInstance()
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.layout_content_frame, explorerFragment!!, ExplorerProgramPromotionsFragment::class.java.name)
                        .commit()
            }
        }

        // HOME, BOX and NOTIFICATIONS re-expand the app bar; ACCOUNT and LOCALS leave it as the
        // user scrolled it.
        if (enviorement == HOME) {
            TrackApp.registerEvent(FirebaseAnalytics.getInstance(this), TrackApp.NameEvents.CLICK_SECTION, mapOf(TrackApp.ParamTrack.ITEM_ID to HOME, TrackApp.ParamTrack.ITEM_NAME to HOME, TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.MENU.toString()))
            layout.setExpanded(true, true)
            env = HOME
            explorerFragment = ExplorerProgramPromotionsFragment.newInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.layout_content_frame, explorerFragment!!, ExplorerProgramPromotionsFragment::class.java.name)
                    .commit()
        }

        if (enviorement == BOX) {
            TrackApp.registerEvent(FirebaseAnalytics.getInstance(this), TrackApp.NameEvents.CLICK_SECTION, mapOf(TrackApp.ParamTrack.ITEM_ID to BOX, TrackApp.ParamTrack.ITEM_NAME to BOX, TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.MENU.toString()))
            layout.setExpanded(true, true)
            env = BOX
            // The box fragment is built once with an empty id and then reused on later visits.
            if(explorerBox == null){explorerBox = DetailBoxFragment.newInstance("", true)}
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.layout_content_frame, explorerBox!!, DetailBoxFragment::class.java.name)
                    .commit()
        }

        if (enviorement == ACCOUNT) {
            TrackApp.registerEvent(FirebaseAnalytics.getInstance(this), TrackApp.NameEvents.CLICK_SECTION, mapOf(TrackApp.ParamTrack.ITEM_ID to ACCOUNT, TrackApp.ParamTrack.ITEM_NAME to ACCOUNT, TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.MENU.toString()))
            env = ACCOUNT
            menuFragment = MenuFragment.newInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.layout_content_frame, menuFragment!!, MenuFragment::class.java.name)
                    .commit()
        }

        if (enviorement == LOCALS) {
            TrackApp.registerEvent(FirebaseAnalytics.getInstance(this), TrackApp.NameEvents.CLICK_SECTION, mapOf(TrackApp.ParamTrack.ITEM_ID to LOCALS, TrackApp.ParamTrack.ITEM_NAME to LOCALS, TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.MENU.toString()))
            env = LOCALS
            listPlacesFragment = ListPlacesFragment.newInstance("", true)
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.layout_content_frame, listPlacesFragment!!, ListPlacesFragment::class.java.name)
                    .commit()
        }

        if (enviorement == NOTIFICATIONS) {
            TrackApp.registerEvent(FirebaseAnalytics.getInstance(this), TrackApp.NameEvents.CLICK_SECTION, mapOf(TrackApp.ParamTrack.ITEM_ID to NOTIFICATIONS, TrackApp.ParamTrack.ITEM_NAME to NOTIFICATIONS, TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.MENU.toString()))
            env = NOTIFICATIONS
            layout.setExpanded(true, true)
            listNotificationsFragment = ListNotificationsFragment.newInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.layout_content_frame, listNotificationsFragment!!, ListNotificationsFragment::class.java.name)
                    .commit()
        }

        // Runs after every render, but the fields are cleared right after the start, so the detail
        // screen opens only once per push and is marked as opened from a push.
        if (showNotification) {
            val i = Intent(this, NotificationDetailActivity::class.java)
            i.putExtra("notification_uid", notificationId)
            i.putExtra("notification_type", notificationType)
            i.putExtra("by_push", true)
            startActivity(i)
            notificationId = null
            notificationType = null
            showNotification = false
        }
    }
}
