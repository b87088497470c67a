/*
 * Shows an area-picking screen with a back-title toolbar and hosts a ListAreasFragment in the
 * content frame. onCreate reads the fromLoad extra and uses it twice: to decide whether the up
 * arrow is shown, and to build the fragment. When BuildConfig.COLOR_LEVEL is set, it tints the
 * header from the session's default benefit program. It then attaches the fragment once. Up
 * navigation falls through to the back behaviour, and error messages are shown on the coordinator
 * layout.
 */
package com.evvotec.view.areas.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.areas.fragments.ListAreasFragment
import kotlinx.android.synthetic.main.activity_back_title.*

class ListAreasActivity : BaseActivity() {
    
    // Null until onCreate finds or creates the fragment; it stays null after a recreation with
    // saved state, because the lookup is skipped then.
    internal var fragmentAreas: ListAreasFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        val bundle = this.intent.extras
        // Missing extras and a missing key both give false, so a plain launch keeps the up arrow
        // visible.
        val fromLoad = bundle?.getBoolean("fromLoad", false) ?: false
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.setTitle("")
        tv_title.text = getString(R.string.get_cities)
        // Opened with fromLoad true, the toolbar hides both the up arrow and the home icon, so it
        // offers no way back.
        if (fromLoad) {
            ab?.setDisplayHomeAsUpEnabled(false)
            ab?.setDisplayShowHomeEnabled(false)
        } else {
            ab?.setDisplayHomeAsUpEnabled(true)
            ab?.setDisplayShowHomeEnabled(true)
        }

        if (BuildConfig.COLOR_LEVEL) {
            val sessionManager = SessionManager(this)
            val benefitProgram = sessionManager.defaultBenefitProgram

            // The color is a hex string without '#', which is prefixed below; white is used when
            // there is no default program or color.
            val color = benefitProgram?.safeColor ?: "FFFFFF"

            header.background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            // Picks contrasting toolbar content: a dark header gets white text and the light
            // chevron, any other header gets black text and the dark chevron.
            if (isColorDark(color)){
                tv_title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                tv_title.setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentAreas = supportFragmentManager
                    .findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListAreasFragment
            if (fragmentAreas == null) {
                fragmentAreas = ListAreasFragment.newInstance(fromLoad)
                fragmentAreas?.let {
                    ActivityUtils.addFragmentToActivity(
                            supportFragmentManager, it, com.repsol.repsolyou.R.id.layout_content_frame
                    )
                }
            }
        }
    }


    // The up arrow acts exactly like the back button, and returning true marks the navigation as
    // handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(coordinatorLayout, message)
    }
}
