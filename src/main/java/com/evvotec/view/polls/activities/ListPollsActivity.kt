/*
 * Shows the polls list screen. It sets up a toolbar with a back arrow and a custom title view, and
 * when COLOR_LEVEL is on it tints the header, action bar, title and arrow from the session's level
 * color. It then hosts a ListPollsFragment in the content frame. That fragment is created only on
 * first launch and kept in fragmentApp, and the up arrow acts like the back button.
 */
package com.evvotec.view.polls.activities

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
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.polls.fragments.ListPollsFragment

class ListPollsActivity : BaseActivity()  {
    /**
     * Refers to the hosted list fragment; after a recreation it stays null, because the lookup
     * below runs only when savedInstanceState is null.
     */
    internal var fragmentApp : ListPollsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The built-in action bar title is blanked so only the tv_title view shows text.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Encuestas"

        if (BuildConfig.COLOR_LEVEL) {
            // tries to get the color of the safe level to apply it to top bars
            val safeColor = SessionManager(this).defaultBenefitProgram?.selectLevel?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$safeColor"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$safeColor")))
            // A dark color gets a white title and the light chevron, and a light color gets black
            // text and the dark chevron, so both stay readable against the bar.
            if (isColorDark(safeColor)){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            }else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // configuration when you start the fragment
        if (savedInstanceState == null) {
            fragmentApp = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? ListPollsFragment
            if(fragmentApp == null) {
                fragmentApp = ListPollsFragment.newInstance()

                // fragmentApp was assigned on the line above, so the non-null assertion holds
                // here.
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, R.id.layout_content_frame)
            }
        }
    }

    //method to go back to the previous screen when the up button is pressed
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


}
