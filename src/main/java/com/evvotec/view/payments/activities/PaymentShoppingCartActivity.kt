/*
 * Hosts the shopping-cart payment fragment and passes it the launch extras: origin, promotion,
 * date, interval and payment-method uid. onCreate sets up a back-enabled toolbar titled "Pago". It
 * optionally tints the header from the session's default benefit program. It adds the fragment
 * only on a fresh start, and fragmentApp keeps a reference to the fragment when this activity
 * creates or finds it.
 */
package com.evvotec.view.payments.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.FromPayment
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.payments.fragments.PaymentShoppingCartFragment

class PaymentShoppingCartActivity: BaseActivity() {
    /**
     * Stays null after a recreation, because the lookup below runs only when there is no saved
     * state.
     */
    internal var fragmentApp: PaymentShoppingCartFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = ""
        }
        findViewById<TextView>(R.id.tv_title).text = "Pago"
        // Without a "from" extra, the flow is treated as coming from the shopping cart.
        val from = intent.getStringExtra("from") ?: FromPayment.SHOPPING_CART.uid
        val promotion = intent.getStringExtra("promotion")
        val date: String? = intent.getStringExtra("date")
        val interval: String? = intent.getStringExtra("interval")
        val payment_method_uid: String? = intent.getStringExtra("payment_method_uid")
        // Build-time switch: when on, the header, action bar and title follow the benefit
        // program's colour, defaulting to white. The colour is a hex string without the leading #,
        // which is added before parsing.
        if(BuildConfig.COLOR_LEVEL){
            val sessionManager = SessionManager(this)
            val benefitProgram = sessionManager.getDefaultBenefitProgram()
            val color = benefitProgram?.safeColor?: "FFFFFF"
            val layout = findViewById<CollapsingToolbarLayout>(R.id.header)
            layout.background = ColorDrawable(Color.parseColor("#$color"))   // header background
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color"))) // ActionBar title background
            // Dark backgrounds get a white title and the light chevron, and light ones get a black
            // title and the dark chevron, so both stay readable.
            if(isColorDark(color)){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // On recreation the fragment manager restores the fragment itself, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            // Add the fragment to the content frame
            val fragmentToSet = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
            fragmentApp = if (fragmentToSet is PaymentShoppingCartFragment) {
                fragmentToSet
            } else {
                null
            }
            if (fragmentApp == null) {
                fragmentApp = PaymentShoppingCartFragment.newInstance(from, date, interval, payment_method_uid, promotion)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
