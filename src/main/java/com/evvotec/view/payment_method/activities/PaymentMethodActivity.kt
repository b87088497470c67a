/*
 * Hosts the payment-method screen: it sets up a toolbar with a back arrow and a "Tipo de pago"
 * title, optionally tints the header, and puts a PaymentMethodFragment into the content frame. The
 * fragment is built from the launching intent's "from", "date" and "interval" string extras. It is
 * added only on first creation, and only when "from" is the pickup type with both date and
 * interval present, or the delivery type. A PaymentMethodFragment already sitting in the frame is
 * reused instead of being added again.
 */
package com.evvotec.view.payment_method.activities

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
import com.evvotec.util.FromDelivery
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.payment_method.fragments.PaymentMethodFragment

class PaymentMethodActivity : BaseActivity() {

    /**
     * Set to the fragment found in or added to the content frame; stays null after recreation from
     * saved state or when "from" matches neither branch.
     */
    internal var fragmentApp: PaymentMethodFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back_title)

        // The toolbar must become the support action bar before supportActionBar is configured;
        // the title is cleared so only tv_title shows the heading.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = ""
        }

        findViewById<TextView>(R.id.tv_title).text = "Tipo de pago"

        var date = intent.getStringExtra("date")
        if (date == null){
            date = null
        }

        var fromDelivery = intent.getStringExtra("from")
        if (fromDelivery == null){
            fromDelivery = null
        }

        var interval = intent.getStringExtra("interval")
        if (interval == null){
            interval = null
        }

        // One hex color (without '#', falling back to "FFFFFF") paints both the header and the
        // action bar. isColorDark then picks white text with the light chevron, or black text with
        // the dark chevron, so the title and back icon stay readable.
        if (BuildConfig.COLOR_LEVEL) {
            val benefitProgram = SessionManager(this).getDefaultBenefitProgram()
            val color = benefitProgram?.getSafeColor() ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).setBackground(ColorDrawable(Color.parseColor("#${color}")))
            supportActionBar?.apply {
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#${color}")))
            }
            if (isColorDark(color)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // On recreation the FragmentManager restores the fragment itself, so adding here only when
        // there is no saved state keeps a second copy from stacking. Without a "from" extra the
        // frame stays empty.
        if (savedInstanceState == null && fromDelivery != null) {
            // Pickup requires both a date and an interval; if either extra is missing, nothing is
            // attached.
            if (fromDelivery == FromDelivery.PICKUP.type && interval != null && date != null) {
                val fragment = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
                // Any other fragment type found in the frame counts as absent, so a new
                // PaymentMethodFragment is created and added.
                fragmentApp = if (fragment is PaymentMethodFragment) {
                    fragment
                } else {
                    null
                }

                if (fragmentApp == null) {
                    fragmentApp = PaymentMethodFragment.newInstance(fromDelivery,date,interval)

                    ActivityUtils.addFragmentToActivity(
                        supportFragmentManager,
                        fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
                }
            } else if (fromDelivery == FromDelivery.DELIVERY.type) {
                // Delivery is not gated on date or interval, so either may reach newInstance as
                // null.
                val fragment = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
                fragmentApp = if (fragment is PaymentMethodFragment) {
                    fragment
                } else {
                    null
                }

                if (fragmentApp == null) {
                    fragmentApp = PaymentMethodFragment.newInstance(fromDelivery,date,interval)

                    ActivityUtils.addFragmentToActivity(
                        supportFragmentManager,
                        fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
                }
            }
        }
    }

    /**
     * The toolbar's up arrow acts like the back button; returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
