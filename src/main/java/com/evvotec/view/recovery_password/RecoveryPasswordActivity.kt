/*
 * Activity that hosts the password recovery screen. It sets up a toolbar with back navigation and
 * a fixed title, and can tint the header from the benefit level color when that build flag is on.
 * It attaches RecoveryPasswordFragment to the content frame unless one is already there, and
 * errors passed to showMessageError are shown in the coordinator layout.
 */
package com.evvotec.view.recovery_password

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
import com.evvotec.view.recovery_password.fragments.RecoveryPasswordFragment

class RecoveryPasswordActivity : BaseActivity() {

    internal var fragmentApp: RecoveryPasswordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById(R.id.toolbar))
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        // The action bar's own title is blanked so that only the tv_title text view shows a title.
        ab?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Recuperar Contraseña"

        // Looking up an existing fragment first lets a fragment restored after recreation be
        // reused instead of adding a second one.
        fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? RecoveryPasswordFragment

        if (BuildConfig.COLOR_LEVEL){
            // The level color is a hex string without the leading '#'; if the program, level or
            // color is missing it falls back to "FFFFFF", which is white.
            val colorHex =  SessionManager(this).defaultBenefitProgram?.selectLevel?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$colorHex"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$colorHex")))
            // The title and back icon are picked to contrast with the header: a dark color gets a
            // white title and ic_chevron_left, otherwise a black title and the dark variant.
            if(colorHex.isColorDark()){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        if (fragmentApp == null) {
            fragmentApp = RecoveryPasswordFragment.newInstance()

            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts like back, and returning true marks the event as handled.
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String){
        showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout),message)
    }

}
