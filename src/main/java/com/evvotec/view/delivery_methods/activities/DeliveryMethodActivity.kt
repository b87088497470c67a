/*
 * Hosts the delivery-type selection screen. It sets up a toolbar with an up arrow and a fixed
 * title, optionally tints the header and action bar from the session's default benefit program,
 * then attaches a DeliveryMethodFragment to the content frame. The fragment does the selection
 * work, and the activity only supplies the surrounding chrome and routes the up button to back
 * navigation.
 */
package com.evvotec.view.delivery_methods.activities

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
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.delivery_methods.fragment.DeliveryMethodFragment

class DeliveryMethodActivity : BaseActivity() {

    /**
     * Holds the fragment only when it is found or created during a first launch; after a
     * recreation it stays null because the lookup is skipped.
     */
    internal var fragmentApp: DeliveryMethodFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setTitle("")
        findViewById<TextView>(R.id.tv_title).setText("Tipo de entrega")
        // Tinting runs only when the build flag is on. The color string is prefixed with # for
        // Color.parseColor, so it must be a valid hex color such as FFFFFF, which becomes #FFFFFF.
        if (BuildConfig.COLOR_LEVEL) {
            val sessionManager = SessionManager(this)
            val programs = sessionManager.getDefaultBenefitProgram()
            // Falls back to FFFFFF when no program or no safeColor is stored.
            val color: String = programs?.safeColor?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).setBackground(ColorDrawable(Color.parseColor("#$color")))
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            // Dark backgrounds get white title text and the light chevron, and light ones get
            // black text and the dark chevron, so the title and arrow stay readable against the
            // tint.
            if (isColorDark(color)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy in the frame.
        if (savedInstanceState == null) {
            // Reuse any DeliveryMethodFragment already in the frame before creating a new one.
            fragmentApp = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? DeliveryMethodFragment
            if (fragmentApp == null) {
                fragmentApp = DeliveryMethodFragment.newInstance()
                ActivityUtils.addFragmentToActivity(
                    supportFragmentManager,
                    fragmentApp!!,
                    R.id.layout_content_frame
                )
            }
        }
    }

    /**
     * Up navigation behaves exactly like back, and returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
