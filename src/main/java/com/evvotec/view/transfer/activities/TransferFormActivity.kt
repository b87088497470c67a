/*
 * Shows the transfer form screen. It sets up a toolbar with a back arrow and puts the heading in a
 * custom title view. When BuildConfig.COLOR_LEVEL is on, it tints the header and action bar with
 * the default benefit program's color. It then reads the "offer" extra and places a
 * TransferFormFragment built from it in the content frame. Errors that the fragment raises come
 * back through showMessageError.
 */
package com.evvotec.view.transfer.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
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
import com.evvotec.view.transfer.fragments.TransferFormFragment

class TransferFormActivity : BaseActivity() {

    internal var fragment: TransferFormFragment? = null
    internal var offer_str:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        // The action bar title is left blank so that only the tv_title view shows the heading.
        ab?.title = ""


        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.setText("Transfiere")

        val colorP = BuildConfig.COLOR_LEVEL
        if (colorP) {
            val sessionManager = SessionManager(this)

            // safeColor holds hex digits without a leading '#', and "#" is added when parsing, so
            // "1A2B3C" becomes "#1A2B3C". If there is no default program or no color, the value
            // falls back to "FFFFFF".
            var color = sessionManager.defaultBenefitProgram?.safeColor ?: "FFFFFF"

            val collapsingToolbarLayout = this.findViewById<CollapsingToolbarLayout>(R.id.header)
            collapsingToolbarLayout.background = ColorDrawable(Color.parseColor("#" + color))

            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + color)))

            // The title color and arrow icon are chosen to contrast with the background: a dark
            // color gets white text and ic_chevron_left, and a light one gets black text and
            // ic_chevron_left_dark.
            var isDarkColor = (color.isColorDark())

            if (isDarkColor){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }


        // The extra must be present and be a String, or the cast throws. The text is passed
        // unchanged to the fragment, which parses it as JSON.
        offer_str = intent.getSerializableExtra("offer") as String

        // The fragment is only added on a fresh start. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy in the frame.
        if (savedInstanceState == null) {
            fragment = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? TransferFormFragment

            if (fragment == null) {
                fragment = TransferFormFragment.newInstance(offer_str)
                fragment?.let {
                    ActivityUtils.addFragmentToActivity(supportFragmentManager, it,
                            R.id.layout_content_frame)
                }
            }
        }

    }

    /**
     * The toolbar's up arrow acts like the back button, and returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onBackPressed()
        return true
    }

    /**
     * Error text that the fragment passes to setError ends up here and is shown anchored to the
     * coordinator layout.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }
}
