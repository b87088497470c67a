/*
 * Hosts LocalitiesFragment under a toolbar with a back arrow and a fixed title text. When
 * BuildConfig.COLOR_LEVEL is on, the header is tinted with the default benefit program's color,
 * and the title turns white or black depending on whether that color is dark.
 */
package com.evvotec.view.search.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.search.fragments.LocalitiesFragment

class LocalitiesActivity : BaseActivity() {


    internal var fragmentApp: LocalitiesFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById(R.id.toolbar))
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Distritos"

        if (BuildConfig.COLOR_LEVEL) {
            val mSessionManager = SessionManager(this)
            val benefitProgram = mSessionManager.defaultBenefitProgram

            // The color is hex without a leading #, because one is added for Color.parseColor.
            // With no program or no color it falls back to FFFFFF.
            val color = benefitProgram?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$color"))

            if (isColorDark(color)) findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
            else findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
        }

        //Load Fragment
        if (savedInstanceState == null) {
            // Runs only on first creation, because after recreation the fragment manager restores
            // the fragment itself. The lookup reuses any fragment already in the container instead
            // of adding a second one.
            fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? LocalitiesFragment
            if (fragmentApp == null) {
                fragmentApp = LocalitiesFragment.newInstance()
                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    /**
     * Treats the toolbar's Up arrow as Back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
