/*
 * Hosts the pickup timetable screen. It sets up the toolbar and title, can tint the header from
 * the default benefit program's color, and then places a PickupFragment in the content frame.
 */
package com.evvotec.view.pickup.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.pickup.fragments.PickupFragment
import kotlinx.android.synthetic.main.activity_back_title.*

/**
 * Este modulo muestra los horarios de recojo disponibles
 *
 */
class PickupActivity : BaseActivity() {

    // Holds the fragment found in or added to the content frame. It stays null when the activity
    // is recreated from saved state.
    internal var fragmentApp: PickupFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.title = ""

        tv_title.text = "Horario de recojo"

        if (BuildConfig.COLOR_LEVEL) {
            val program = SessionManager(this).defaultBenefitProgram
            // A null program or null safeColor falls back to "FFFFFF". The value gets a "#"
            // prefix, so it must be bare hex digits or parseColor throws.
            val color: String = program?.safeColor ?: "FFFFFF"
            header.background = ColorDrawable(Color.parseColor("#$color"))
            ab?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))
            // Title text and chevron are chosen to contrast with the background: light on dark
            // colors, dark on light ones.
            if (color.isColorDark()) {
                tv_title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                tv_title.setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // Skipped on recreation, so no second fragment is stacked on the one the fragment manager
        // restores.
        if (savedInstanceState == null) {
            fragmentApp = supportFragmentManager
                    .findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? PickupFragment
            if (fragmentApp == null) {
                fragmentApp = PickupFragment.newInstance()
                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    // Up navigation acts like back and reports the event as handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
