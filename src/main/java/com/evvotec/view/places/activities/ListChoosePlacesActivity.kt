/*
 * Hosts a ChoosePlacesFragment in a screen with a back arrow and a custom title. onCreate sets the
 * layout and configures the action bar with an empty title, so the text shows in tv_title instead.
 * When COLOR_LEVEL is on, it tints the header from the default benefit program. Last, it attaches
 * the fragment and passes it the isSubscription extra.
 */
package com.evvotec.view.places.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.isColorDark
import com.evvotec.util.SessionManager
import com.evvotec.view.places.fragments.ChoosePlacesFragment

class ListChoosePlacesActivity : BaseActivity() {


    /**
     * Set only when onCreate runs with no saved state. After recreation it stays null, even though
     * the restored fragment is on screen.
     */
    internal var fragmentApp: ChoosePlacesFragment? = null

    /**
     * Up navigation acts the same as the back button, and returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Escoger un local"


        // The program color is a hex string without '#', and it defaults to FFFFFF when there is
        // no program. It paints both the header and the action bar. isColorDark then picks white
        // text with the light chevron, or black text with the dark chevron, so the title and arrow
        // stay visible.
        if (BuildConfig.COLOR_LEVEL) {
            val sessionManager = SessionManager(this)
            val benefitProgram = sessionManager.getDefaultBenefitProgram()
            val color = benefitProgram?.getSafeColor() ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#" + color))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + color)))
            if (isColorDark(color)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // A missing extra reads as false.
        val isSubscription: Boolean = intent.getBooleanExtra("isSubscription",false)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment by itself. The lookup below also avoids adding a second copy if one is already
        // in the frame.
        if (savedInstanceState == null) {
            fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ChoosePlacesFragment
            if (fragmentApp == null) {
                fragmentApp = ChoosePlacesFragment.newInstance(isSubscription)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }
}
