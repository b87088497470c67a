/*
 * Shows the transfer verification screen. It colors the toolbar from the default benefit program,
 * sets the title, and hosts a TransferVerifyFragment built from the "offer" extra. Unlike the form
 * screen, it checks the content frame on every creation and adds a fragment only when none is
 * already there, so a restored fragment is reused.
 */
package com.evvotec.view.transfer.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.transfer.fragments.TransferVerifyFragment

class TransferVerifyActivity : BaseActivity() {


    var fragment: TransferVerifyFragment? = null
    var offer_str:String = ""
    var session_manager:SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back)
        session_manager = SessionManager(this)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // This needs a session with a default program and a non-null safeColor, and the !! chain
        // throws otherwise. An empty color keeps the app's primary color.
        val colorP = session_manager!!.defaultBenefitProgram!!.safeColor!!

        var colored = ContextCompat.getColor(this, R.color.primary)
        if (colorP.length != 0){
            // The "#FF" prefix turns six hex digits into an opaque ARGB value, so "1A2B3C" becomes
            // "#FF1A2B3C".
            colored = Color.parseColor( "#FF" + colorP)
        }

        toolbar.setBackgroundColor(colored)
        supportActionBar?.title = "Transferir"

        // The nullable cast makes an empty frame give null instead of throwing.
        fragment = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as TransferVerifyFragment?

        offer_str = intent.getSerializableExtra("offer") as String

        if(fragment == null) {
            fragment = TransferVerifyFragment.newInstance(offer_str)
            fragment?.let {
                ActivityUtils.addFragmentToActivity(supportFragmentManager, it, R.id.layout_content_frame)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        super.onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }
}
