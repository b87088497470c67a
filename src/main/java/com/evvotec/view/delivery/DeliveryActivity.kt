/*
 * Hosts the delivery-details step: it sets up a titled toolbar, optionally tints the header and
 * toolbar from the default benefit program's color, and attaches a DeliveryFragment that receives
 * the "isSubscription" flag from the launching intent. Going back, whether by the system back
 * button or the toolbar's up arrow, first clears the locality stored on the session's payment cart
 * and then leaves the screen.
 */
package com.evvotec.view.delivery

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

class DeliveryActivity : BaseActivity() {

    /**
     * Set only on a fresh create; after a recreation it stays null, because the framework restores
     * the fragment itself.
     */
    internal var fragmentApp: DeliveryFragment? = null

    override fun onBackPressed() {
        // The cart comes out of SessionManager as a value to edit, so clearing the locality only
        // persists because of the assignment back below.
        val paymentCart = SessionManager(this).paymentCart

        if (paymentCart.locality != null) {
            paymentCart.locality = null
        }

        SessionManager(this).paymentCart = paymentCart

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_back_title)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""

        findViewById<TextView>(R.id.tv_title).text = "Datos para el delivery"

        val isSubscription = intent.getBooleanExtra("isSubscription", false)

        if (BuildConfig.COLOR_LEVEL) {
            val benefitProgram = SessionManager(this).defaultBenefitProgram
            // Falls back to white when there is no benefit program or color; the value is a hex
            // string without '#', which is why the prefix is added when parsing.
            val hexColor = benefitProgram?.safeColor ?: "FFFFFF"

            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$hexColor"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$hexColor")))

            // A dark background gets a white title and the light chevron; a light background gets
            // a black title and the dark chevron.
            if (hexColor.isColorDark()) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            // Reuses a fragment already in the content frame before creating a new one.
            fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? DeliveryFragment
            if (fragmentApp == null) {
                fragmentApp = DeliveryFragment.newInstance(isSubscription)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through the same locality-clearing path as the back button.
        onBackPressed()
        return true
    }
}
