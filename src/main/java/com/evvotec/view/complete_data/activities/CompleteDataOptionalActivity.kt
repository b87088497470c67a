/*
 * Sets up a screen with a back-navigating toolbar and a fixed title, and hosts a
 * CompleteInfoFragment in the content frame. When the COLOR_LEVEL build flag is on, the header,
 * action bar, title and back icon are tinted from the default benefit program's selected level.
 * The fragment is looked up before being created, so a restored instance is reused and only a
 * missing one is added with the BACK argument. Up navigation goes through the back action, and
 * presenter errors are shown against the coordinator layout.
 */
package com.evvotec.view.complete_data.activities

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
import com.evvotec.view.complete_data.fragments.CompleteInfoFragment

class CompleteDataOptionalActivity : BaseActivity() {

    /**
     * Holds the hosted fragment, either the one the fragment manager restored or the one created
     * in onCreate.
     */
    internal var fragmentApp: CompleteInfoFragment? = null
    internal var section: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""
        // The action bar title is blanked above so only this TextView shows the heading.
        findViewById<TextView>(R.id.tv_title).setText("Completar Información")

        if (BuildConfig.COLOR_LEVEL) {

            val mBenefitProgram = SessionManager(this).defaultBenefitProgram

            // Falls back to white when there is no default program, no selected level or no
            // colour. "#" is prepended for parseColor, so for example "1A2B3C" becomes "#1A2B3C".
            val safeColor = mBenefitProgram?.selectLevel?.safeColor ?: "FFFFFF"
            // Header and action bar get the same colour so they read as one band.
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#" + safeColor))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + safeColor)))

            // Light text and icon on dark headers, dark ones on light headers
            if(safeColor.isColorDark()){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }

        }

        // Looked up first because after a configuration change the fragment manager restores the
        // previous fragment, and adding one unconditionally would stack two.
        fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? CompleteInfoFragment
        if (fragmentApp == null) {
            fragmentApp = CompleteInfoFragment.newInstance(BACK)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }

    }

    /**
     * The up arrow acts like system back, and returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Routes presenter errors to the base class's snackbar-style message, anchored on the
     * coordinator layout.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

    companion object {
        var COMPLETE_INFO = 0x9fa
        /**
         * Passed to CompleteInfoFragment.newInstance as the mode this screen opens it in.
         */
        var BACK = "BACK"
    }
}
