/*
 * Hosts the filter screen: it sets up a toolbar with back navigation and a fixed title, and
 * optionally tints the header and action bar with the default benefit program's level color. It
 * then places a FiltersFragment, built from the launching intent's "tag" extra, in the content
 * frame. The fragment is looked up first so that, after recreation, the one the fragment manager
 * restored is reused. Toolbar up-navigation is routed to the normal back press, and error messages
 * appear on the coordinator layout.
 */
package com.evvotec.view.filters.activities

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
import com.evvotec.models.Section
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.filters.fragments.FiltersFragment

class FiltersActivity : BaseActivity() {

     internal var fragmentApp: FiltersFragment? = null
     internal var section: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_back_title)

        // The toolbar must become the support action bar before the calls below, because
        // supportActionBar is null until it is set.
        this.setSupportActionBar(findViewById(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if (supportActionBar != null) {
            // The built-in title is blanked so that only the custom tv_title text shows in the
            // bar.
            supportActionBar!!.title = ""
        }
        findViewById<TextView>(R.id.tv_title).text = "Filtrar"

        // Runs only when the COLOR_LEVEL build flag is on; the color falls back to "FFFFFF" when
        // there is no program, level or color. The stored color has no leading '#', which is added
        // before parsing.
        if (BuildConfig.COLOR_LEVEL) {
                val program = SessionManager(this).getDefaultBenefitProgram()

                val color = program?.selectLevel?.getSafeColor() ?: "FFFFFF"

                (findViewById(R.id.header) as CollapsingToolbarLayout).background = ColorDrawable(Color.parseColor("#${color}"))

                supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#${color}")))

                // A dark level color gets a white title and ic_chevron_left, and any other color,
                // including the white fallback, gets a black title and the dark chevron variant,
                // so the text and icon contrast with the header.
                if (isColorDark(color)) {
                    findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)

                    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
                }
                else {
                    findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)

                    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
                }

        }

        this.fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? FiltersFragment

        val tag = this.getIntent().getSerializableExtra("tag") as String

        // The fragment is created and added only when none is found, so recreating the activity
        // does not stack a second fragment in the frame.
        if (fragmentApp == null) {
            this.fragmentApp = FiltersFragment.newInstance(tag)

            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        // Returning true reports the up navigation as handled.
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage((findViewById(R.id.coordinatorLayout) as CoordinatorLayout), message)
    }
}
