/*
 * Hosts a detail fragment that shows the amount to pay, which arrives in the "promotion" extra.
 * onCreate sets up a back-enabled toolbar with a fixed title. It then adds the fragment to the
 * content frame only if one is not already there, so a recreated activity keeps the fragment the
 * fragment manager restored instead of stacking a second one.
 */
package com.evvotec.view.payments.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.view.payments.fragments.DetailPaymentFragment

class DetailPaymentActivity : BaseActivity() {

    companion object {
        var RESULT_FORM = 5118
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""

        // The extra is read as a Serializable and cast to String, so the caller must put a
        // non-null String under "promotion".
        val totalPayment = intent.getSerializableExtra("promotion") as String

        val titleToolbar = findViewById<TextView>(R.id.tv_title)
        titleToolbar.text = "Monto a Pagar"

        applyFontForToolbarTitle(this)

        val fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
        val fragment = if (fragmentApp is DetailPaymentFragment) {
            fragmentApp
        } else {
            null
        }
        if (fragment == null) {
            val fragmentToSet = DetailPaymentFragment.newInstance(totalPayment)
            ActivityUtils.addFragmentToActivity(
                supportFragmentManager,
                fragmentToSet, com.repsol.repsolyou.R.id.layout_content_frame
            )
        }
    }

    /**
     * Up navigation behaves the same as the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Errors appear as a message anchored on the layout's coordinator, shown through the base
     * activity's showMessage.
     */
    override fun showMessageError(message: String) {
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        super.showMessage(coordinatorLayout, message)
    }
}
