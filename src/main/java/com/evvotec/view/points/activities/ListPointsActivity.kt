/*
 * Hosts the points-history screen. It sets up a toolbar with back navigation and a fixed title,
 * can tint the header from the default benefit program's color, and places a ListPointsFragment in
 * the content frame. Errors reported through showMessageError are shown as a message on the
 * coordinator layout.
 */
package com.evvotec.view.points.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.points.fragments.ListPointsFragment

class ListPointsActivity : BaseActivity() {

    internal var fragmentList: ListPointsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The toolbar's own title is blanked so that only tv_title shows text.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Historial de puntos"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // parse color
        if(BuildConfig.COLOR_LEVEL) {
            // safeColor is read as hex digits after a "#". With no program, the header falls back
            // to "FFFFFF", which is parsed as "#FFFFFF".
            val color = SessionManager(this).defaultBenefitProgram?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).setBackground(ColorDrawable(Color.parseColor("#$color")))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            // The title color and back icon are picked to contrast with the header: white text on
            // dark colors, black text and the dark icon on light ones.
            if(color.isColorDark()) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // fragments itself and adding one again would give a second copy.
        if (savedInstanceState == null) {
            // An existing ListPointsFragment in the content frame is reused before a new one is
            // created.
            fragmentList = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListPointsFragment

            if (fragmentList == null) {
                // Create the fragment
                fragmentList = ListPointsFragment.newInstance()

                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentList as ListPointsFragment, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts like the back button, and returning true marks the event as handled.
        onBackPressed()
        return true
    }


    /***
     * handles presenters methods
     */

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
