/*
 * Shows the order-confirmation screen. It sets up the toolbar with a back arrow and the
 * "Confirmación" title, and, when COLOR_LEVEL is on, tints the header from the session's default
 * benefit program. It reads no intent extras and adds no fragment.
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
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark

class RequestOrderSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_success_order)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = ""
        }

        findViewById<TextView>(R.id.tv_title).text = "Confirmaci\u00f3n"

        // The header and action bar share one hex color, with "FFFFFF" when there is no benefit
        // program. isColorDark chooses white title text with the light chevron, or black with the
        // dark one.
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

    }

    /**
     * Up behaves like back, so leaving this screen returns to whatever activity is below it in the
     * back stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
