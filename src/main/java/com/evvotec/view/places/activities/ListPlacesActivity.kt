/*
 * Hosts a ListPlacesFragment with a back-arrow toolbar titled in tv_title. onCreate first reads
 * three intent extras that filter the list: a promotion string, a byCompany flag and a company
 * uid. When COLOR_LEVEL is on, it tints the header from the default benefit program. Then it
 * attaches the fragment, passing the three extras unchanged.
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
import com.evvotec.view.places.fragments.ListPlacesFragment

class ListPlacesActivity : BaseActivity() {

    /**
     * Assigned only on a fresh start, so it is null after the activity is recreated.
     */
    internal var fragmentApp: ListPlacesFragment? = null

    /**
     * Treats the toolbar's up arrow the same as back, and returns true so the event counts as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back_title)

        // Missing string extras become empty strings and a missing byCompany becomes false, so the
        // fragment always gets non-null arguments.
        val programPromotion = intent.getStringExtra("programPromotion") ?: ""
        val byCompany = intent.getBooleanExtra("byCompany", false)
        val companyUid = intent.getStringExtra("companyUid") ?: ""

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Locales"


        // The default program's color, or FFFFFF when there is none, is prefixed with '#' for
        // parseColor and fills the header and action bar. isColorDark then chooses white text with
        // the light chevron, or black text with the dark chevron, for contrast.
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

        // Skipped when state is restored, because the fragment manager re-creates the fragment
        // itself. The lookup first reuses any ListPlacesFragment already in the content frame, so
        // only one instance is ever added.
        if (savedInstanceState == null) {
            fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListPlacesFragment
            if (fragmentApp == null) {
                fragmentApp =
                    ListPlacesFragment.newInstance(programPromotion, byCompany, companyUid)
                ActivityUtils.addFragmentToActivity(
                    supportFragmentManager,
                    fragmentApp!!,
                    com.repsol.repsolyou.R.id.layout_content_frame
                )
            }
        }
    }
}
