/*
 * Hosts the main tabbed screen: a toolbar showing the user's first name and today's date, a
 * four-item bottom navigation and a content frame whose fragment renderFragments swaps. Tab
 * positions map to the string keys in the companion object, and env records the key last rendered.
 * env starts empty, so the first render falls through to the home list. On every resume the
 * session's default benefit program is reset to the main program, replacing any selection made
 * elsewhere, such as the one DetailProgramActivity reads.
 */
package com.evvotec.view.dipoo

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.SessionManager
import com.evvotec.util.getDateFormat
import com.evvotec.view.menu.MenuFragment
import com.evvotec.view.notifications.fragments.ListNotificationsFragment
import com.evvotec.view.programs.fragments.ListMyProgramsFragment
import com.evvotec.view.programs.fragments.ListProgramsFragment

import java.util.Date

class DipooActivity : BaseActivity() {

    //
    // Data
    //
    private var sessionManager: SessionManager? = null
    /**
     * Written by renderFragments after each swap; it is not saved to the instance state.
     */
    private var env: String = ""

    //
    // Companion Object
    //
    companion object {
        const val PROGRAM = 1244
        /**
         * renderFragments compares these keys with ==, which compares string content, so any equal
         * string selects that screen.
         */
        var HOME = "HOME"
        var PROGRAMS = "PROGRAMS"
        var ACCOUNT = "ACCOUNT"
        var NOTIFICATIONS = "NOTIFICATIONS"
    }

    //
    // View Life Cycle
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionManager = SessionManager(this)
        setContentView(R.layout.activity_dipoo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        var actionBar =  supportActionBar
        // The up arrow goes through onSupportNavigateUp, which only delegates to back handling.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""
        val currentUser = SessionManager(this).getUserBederr()
        // "Dippo" is shown when there is no user or no first name.
        findViewById<TextView>(R.id.tv_name).text =  currentUser?.firstNameUnique()?:"Dippo"
        findViewById<TextView>(R.id.tv_city).text =  getDateFormat(Date())

        // Every item has a blank title, and titles are hidden further down, so only the icons tell
        // the tabs apart.
        val ahBottomItemHome = AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_home, R.color.white_color)
        val ahBottomItemAccount = AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_more, R.color.white_color)
        val ahBottomItemNotifications = AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_notifications, R.color.white_color)
        val ahBottomItemsMenu = AHBottomNavigationItem(R.string.menu_blank, R.drawable.ic_menu, R.color.white_color)

        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(ahBottomItemHome)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(ahBottomItemAccount)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(ahBottomItemNotifications)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(ahBottomItemsMenu)

        findViewById<AHBottomNavigation>(R.id.bottom_navigation).defaultBackgroundColor = ContextCompat.getColor(this, R.color.primary)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setInactiveColor(ContextCompat.getColor(this, R.color.color_transparent_white))
        // The selected tab is drawn in white and the others in the translucent white set just
        // above.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setAccentColor(Color.parseColor("#FFFFFF"))
        // With translation disabled, the bar stays fixed instead of sliding away when content
        // scrolls.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).isBehaviorTranslationEnabled = false

        // The listener returns true to accept each selection.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setOnTabSelectedListener { position, wasSelected ->
            when(position){
                0 ->{
                    // Tapping the tab that is already selected does nothing for positions 0, 2 and
                    // 3.
                    if (!wasSelected)
                        renderFragments(HOME)
                }

                1 ->{
                    // Position 1 renders every time it is tapped, even when already selected, so
                    // each tap gives a fresh ListProgramsFragment.
                    renderFragments(PROGRAMS)
                }

                2 -> {
                    if (!wasSelected)
                        renderFragments(NOTIFICATIONS)
                }

                3 -> {
                    if (!wasSelected)
                        // Position 3 uses the ACCOUNT key, which renders MenuFragment.
                        renderFragments(ACCOUNT)
                }
                R.id.menu_search ->{
                    renderFragments(PROGRAMS)
                }
            }

            true
        }

        findViewById<AHBottomNavigation>(R.id.bottom_navigation).currentItem = 0
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).titleState = AHBottomNavigation.TitleState.ALWAYS_HIDE
        findViewById<FrameLayout>(R.id.layout_content_frame).layoutParams

        if (savedInstanceState == null) {
            // On first creation env is still empty, so this renders the home list. After
            // recreation the fragment manager's restored fragment stays in place.
            renderFragments(env)
        }

    }

    override fun onResume() {
        if(sessionManager == null){
            sessionManager = SessionManager(this)
        }
        // This runs before super.onResume, so the default program is already reset when the
        // screen's fragments resume.
        sessionManager?.setDefaultBenefitProgram(sessionManager?.getMainBenefitProgram())
        super.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    //
    //Methods
    //
    fun renderFragments(enviorement: String) {
        // Each branch replaces the single content fragment and tags it with its class name.
        if (enviorement == HOME) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(com.repsol.repsolyou.R.id.layout_content_frame, ListMyProgramsFragment.newInstance(),
                            ListMyProgramsFragment::class.java.name)
                    .commit()

            this.env = HOME

        } else if (enviorement == PROGRAMS) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(com.repsol.repsolyou.R.id.layout_content_frame, ListProgramsFragment.newInstance(),
                            ListProgramsFragment::class.java.name)
                    .commit()
            this.env = PROGRAMS
        }  else if (enviorement == NOTIFICATIONS) {
            supportFragmentManager
                .beginTransaction()
                .replace(com.repsol.repsolyou.R.id.layout_content_frame, ListNotificationsFragment.newInstance(),
                    ListNotificationsFragment::class.java.name)
                .commit()
            this.env = NOTIFICATIONS

        }  else if (enviorement == ACCOUNT) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(com.repsol.repsolyou.R.id.layout_content_frame, MenuFragment.newInstance(),
                            MenuFragment::class.java.name)
                    .commit()
            this.env = ACCOUNT

        } else {
            supportFragmentManager
                    .beginTransaction()
                    .replace(com.repsol.repsolyou.R.id.layout_content_frame, ListMyProgramsFragment.newInstance(),
                            ListMyProgramsFragment::class.java.name)
                    .commit()
            this.env = HOME
        }
    }

    /**
     * Errors are shown against this screen's coordinator layout through BaseActivity.showMessage.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
