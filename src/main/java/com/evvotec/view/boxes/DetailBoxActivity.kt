/*
 * Hosts DetailBoxFragment under a collapsing toolbar and shows the title of a box passed as a JSON
 * string in the "box" intent extra. When BuildConfig.COLOR_LEVEL is set, the header and action bar
 * take the safe colour of the session's default benefit program. The title colour and navigation
 * icon are then chosen by whether that colour is dark. The same raw JSON string is passed on to
 * the fragment, which is created only if none is already in the content frame.
 */
package com.evvotec.view.boxes

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Box
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark

class DetailBoxActivity : BaseActivity() {
    internal var fragmentDetail: DetailBoxFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        actionBar?.setDisplayShowHomeEnabled(true)

        actionBar?.title = ""

        // box stays null when the extra is missing, is not a String, or is empty. In that case the
        // title view is not filled and the transition name falls back to "box".
        var box: Box? = null

        (intent.getSerializableExtra("box") as? String)?.let { json ->
            if (json.isNotEmpty()) {
                box = Gson().fromJson(json, Box::class.java)
                findViewById<TextView>(R.id.tv_title).text = box?.title
            }
        }

        // The fragment is looked up first, so after the activity is recreated the restored
        // fragment is reused and not added a second time.
        fragmentDetail = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? DetailBoxFragment

        // Shared-element transitions match views by transition name, so this ties the title view
        // to the box uid.
        findViewById<TextView>(R.id.tv_title).transitionName = box?.uid ?: "box"

        if (BuildConfig.COLOR_LEVEL) {

            // safeColor is a hex string with no leading '#'; the '#' is added at parse time. When
            // no program or colour is stored, "FFFFFF" is used.
            val safeColor = SessionManager(this).defaultBenefitProgram?.safeColor ?: "FFFFFF"

            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$safeColor"))
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$safeColor")))

            if (safeColor.isColorDark()) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        if (fragmentDetail == null) {
            // The fragment gets the raw JSON extra, or an empty string when the extra is missing,
            // not the parsed Box.
            fragmentDetail = DetailBoxFragment.newInstance(intent.getSerializableExtra("box") as? String ?: "")
            ActivityUtils.addFragmentToActivity(
                    supportFragmentManager, fragmentDetail!!, R.id.layout_content_frame)
        }
    }

    /**
     * The toolbar's up arrow acts the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        // Error messages are shown through the base class's showMessage, anchored to this layout's
        // coordinator.
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }
}
