/*
 * Shows the subscription options screen: a toolbar with a back arrow and a fixed title above a
 * content frame holding one options fragment. When the colour-level build flag is set, the header
 * and action bar take the colour of the session's default benefit program. The title and arrow
 * then switch between light and dark versions to stay readable. The fragment is created only on a
 * fresh start, because after a restore the fragment manager brings back the previous one.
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
import com.evvotec.view.subscriptions.fragments.SubscriptionOptionsFragment
import kotlinx.android.synthetic.main.activity_back_title.*

/**
 * Subscription Options Activity
 */
class SubscriptionOptionsActivity : BaseActivity() {

    internal var fragmentApp: SubscriptionOptionsFragment? = null

    /**
     * Create Activity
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

        tv_title.text = "Personaliza tu suscripción"

        // Paint colors for the active benefit program
        if(BuildConfig.COLOR_LEVEL) {
            val sessionManager = SessionManager(this)
            val defaultBenefitProgram = sessionManager.defaultBenefitProgram
            // The colour is a hex string without the hash. With no default program it falls back
            // to white, so FFFFFF is parsed below as #FFFFFF.
            val color_string = defaultBenefitProgram?.safeColor ?: "FFFFFF"

            header.background = ColorDrawable(Color.parseColor("#$color_string"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color_string")))

            // A dark background gets white text and the light chevron; a light one gets black text
            // and the dark chevron.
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
            // The safe cast yields null when the frame is empty or holds another fragment type,
            // and then a new options fragment is added.
            fragmentApp = fragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? SubscriptionOptionsFragment

            if(fragmentApp == null) {
                // New fragment.
                fragmentApp = SubscriptionOptionsFragment.newInstance()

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
        // Routing Up through back handling makes the arrow act like the system back button;
        // returning true marks the event as handled.
        onBackPressed()
        return true
    }
}
