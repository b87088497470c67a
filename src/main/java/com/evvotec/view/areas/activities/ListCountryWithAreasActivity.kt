/*
 * Shows a city-picking screen, grouped by country, with a back-title toolbar, and hosts a
 * ListAreasWithCountryFragment in the content frame. onCreate reads the fromLoad extra, which
 * controls the up arrow and is passed on to the fragment. It applies the session's benefit-program
 * color when BuildConfig.COLOR_LEVEL is set, then attaches the fragment only when none exists yet.
 * Up navigation maps to back, and errors go to the coordinator layout.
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
import com.evvotec.view.areas.fragments.ListAreasWithCountryFragment
import kotlinx.android.synthetic.main.activity_back_title.*

class ListCountryWithAreasActivity : BaseActivity() {

    // Set only during a fresh onCreate, either to the fragment found in the frame or to a new
    // instance; it is null after a recreation.
    internal var fragmentAreas: ListAreasWithCountryFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        val bundle = this.intent.extras
        // Defaults to false when the intent has no extras or no fromLoad key.
        val fromLoad = bundle?.getBoolean("fromLoad", false) ?: false
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.setTitle("")
        // The title is a fixed literal here rather than a string resource, so it does not change
        // with the device language.
        tv_title.text = "Elige tu ciudad"
        // With fromLoad true, the up and home icons are hidden, overriding the values set just
        // above.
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

            // Without a default program or color, the header falls back to white; the stored value
            // lacks the '#' that parseColor needs, so it is added here.
            val color = benefitProgram?.safeColor ?: "FFFFFF"

            header.background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            // The title text and chevron follow the header's darkness so they stay readable
            // against it.
            if (isColorDark(color)){
                tv_title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                tv_title.setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // A saved state means the framework has already restored the fragment, so a new one is
        // created only on a first launch with an empty frame.
        if (savedInstanceState == null) {
            fragmentAreas = supportFragmentManager
                    .findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListAreasWithCountryFragment
            if (fragmentAreas == null) {
                fragmentAreas = ListAreasWithCountryFragment.newInstance(fromLoad)
                // fragmentAreas is non-null here because it was assigned on the line above.
                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentAreas!!, com.repsol.repsolyou.R.id.layout_content_frame
                )
            }
        }

    }


    // Up navigation reuses the back-press handling and reports the event as consumed.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(coordinatorLayout, message)
    }
}
