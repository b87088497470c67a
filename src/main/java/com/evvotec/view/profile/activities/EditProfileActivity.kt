/*
 * Hosts the profile-editing screen: it inflates a layout with a toolbar, a title and a content
 * frame, can tint the header from the default benefit program, and places one
 * UpdateProfileFragment in the content frame. The fragment reports errors back through
 * showMessageError, which shows them anchored to this activity's coordinator layout.
 */
package com.evvotec.view.profile.activities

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
import com.evvotec.view.profile.fragments.UpdateProfileFragment

class EditProfileActivity : BaseActivity() {

    var fragmentApp: UpdateProfileFragment? = null

    var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        sessionManager = SessionManager(this)
        val user = sessionManager?.userBederr

        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        // Falls back to the fixed title when there is no user or no full name.
        findViewById<TextView>(R.id.tv_title).text = user?.fullName ?: "Mi cuenta"

        // Runs only when the COLOR_LEVEL build flag is on; otherwise the layout's own colors stay.
        // The same hex string, prefixed with '#', colors both the collapsing header and the action
        // bar. The fallback applies when there is no default program or the program gives no
        // color.
        if (BuildConfig.COLOR_LEVEL) {
            val benefitProgram = SessionManager(this).getDefaultBenefitProgram()

            val safeColor = benefitProgram?.getSafeColor() ?: "FFFFFF"

            findViewById<CollapsingToolbarLayout>(R.id.header).background =
                ColorDrawable(Color.parseColor("#$safeColor"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$safeColor")))

            // Uses a light title and chevron on a dark background and dark ones on a light
            // background, so both stay readable.
            if (isColorDark(safeColor)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }

        }

        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on a fresh start. The lookup also avoids adding a second copy if one already sits
        // in the frame.
        if (savedInstanceState == null) {
            fragmentApp =
                supportFragmentManager.findFragmentById(R.id.layout_content_frame)
                        as? UpdateProfileFragment

            if (fragmentApp == null) {
                fragmentApp = UpdateProfileFragment.newInstance()
                ActivityUtils.addFragmentToActivity(
                    supportFragmentManager,
                    fragmentApp!!, R.id.layout_content_frame
                )
            }
        }
    }

    /**
     * Treats the toolbar's up arrow as a back press and returns true to mark the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }
}
