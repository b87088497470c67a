/*
 * Shows the subscription summary screen, built like the options screen: a back-arrow toolbar with
 * a fixed title over a content frame holding one summary fragment. Under the colour-level build
 * flag, the header and action bar are painted with the default benefit program's colour, and the
 * title and arrow contrast with it. The summary fragment is added only when there is no saved
 * state, so a restored activity keeps the fragment the manager re-creates.
 */
package com.evvotec.view.subscriptions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.subscriptions.fragments.SubscriptionResumeFragment
import kotlinx.android.synthetic.main.activity_back_title.*

/**
 * Subscription Resume Activity
 */
class SubscriptionResumeActivity : BaseActivity() {

    // Set only during a fresh onCreate, so it stays null after the activity is recreated from
    // saved state.
    internal var fragmentApp: SubscriptionResumeFragment? = null

    /**
     * Create activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back_title)
        setSupportActionBar(toolbar)

        // Styled and Customized the app
        val actionBar = supportActionBar

        // Enable the Up button
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Show app logo
        actionBar?.setDisplayShowHomeEnabled(true)

        // Clear the action bar title
        actionBar?.title = ""

        tv_title.text = "Tu suscripción"

        // Paint colors for the active benefit program
        if(BuildConfig.COLOR_LEVEL) {
            val sessionManager = SessionManager(this)
            val defaultBenefitProgram = sessionManager.defaultBenefitProgram
            // safeColor is read as hex digits without the leading hash, with white FFFFFF used
            // when the session has no default program.
            val color_string = defaultBenefitProgram?.safeColor ?: "FFFFFF"

            header.background = ColorDrawable(Color.parseColor("#$color_string"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color_string")))

            // When the colour reads as dark, the title turns white and the light chevron is used;
            // otherwise the title is black and the dark chevron is used.
            if(color_string.isColorDark()) {
                tv_title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                tv_title.setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        if (savedInstanceState == null) {
            // Check if fragment already has the instance
            val fragmentManager = supportFragmentManager
            // An empty frame or a fragment of another type gives null here, which leads to a new
            // summary fragment being added.
            fragmentApp = fragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? SubscriptionResumeFragment

            if(fragmentApp == null) {
                // New fragment.
                fragmentApp = SubscriptionResumeFragment.newInstance()

                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager,
                        fragmentApp!!,
                        com.repsol.repsolyou.R.id.layout_content_frame
                )
            }
        }
    }

    /**
     * Actions for click on return arrow
     */
    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow reuses back handling, and true tells the framework the navigation was
        // consumed.
        onBackPressed()
        return true
    }
}
