/*
 * Hosts the redemption list screen: it sets up the toolbar with back navigation and a fixed title,
 * and attaches a ListRedemptionsFragment to layout_content_frame, passing along the program uid
 * from the "program_promotion" intent extra. When the COLOR_LEVEL build flag is set, it also tints
 * the header and action bar with the color of the session's default benefit program. The fragment
 * is added only on first creation, because after recreation the fragment manager restores the
 * existing one. Errors that the fragment reports come back through showMessageError.
 */
package com.evvotec.view.redemptions.activities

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
import com.evvotec.view.redemptions.fragments.ListRedemptionsFragment

class ListRedemptionsActivity : BaseActivity() {
    /**
     * Set only on first creation, since the lookup runs only when savedInstanceState is null, so
     * it stays null after recreation.
     */
    internal var fragmentRedemptions: ListRedemptionsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        /* Configurar Toolbar */
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true)
        }
        if (ab != null) {
            // The visible title is drawn in tv_title, so the action bar's own title is blanked to
            // avoid showing it twice.
            ab.title = ""
        }
        (findViewById<View>(R.id.tv_title) as TextView).text = getString(R.string.menu_hamburger_movements)
        // Null when the extra is absent, and the fragment then receives a null program uid.
        var programUid = intent.getStringExtra("program_promotion")
        if (programUid == null) {
            programUid = null
        }
        val colorStatusBar: String
        // Without this flag the layout keeps its default colors, text color and navigation icon.
        if (BuildConfig.COLOR_LEVEL) {
            val sesion = SessionManager(this)
            val status = sesion.defaultBenefitProgram
            // The color is a hex string stored without '#', which is prepended before parsing;
            // with no default program it falls back to "FFFFFF".
            colorStatusBar = status?.safeColor ?: "FFFFFF"

            val collapsing = findViewById<View>(R.id.header) as CollapsingToolbarLayout
            collapsing.background = ColorDrawable(Color.parseColor("#" + colorStatusBar))
            if (ab != null) {
                ab.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + colorStatusBar)))
            }

            // The title color and chevron icon are chosen to contrast with the header: white text
            // and a light chevron on dark colors, black text and a dark chevron otherwise.
            if (isColorDark(colorStatusBar)) {
                (findViewById<View>(R.id.tv_title) as TextView).setTextColor(Color.WHITE)
                (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                (findViewById<View>(R.id.tv_title) as TextView).setTextColor(Color.BLACK)
                (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }
        /* Fin Configurar Toolbar */
        if (savedInstanceState == null) {
            // Reuses a fragment already in the container, so a second copy is not stacked on top
            // of it.
            fragmentRedemptions = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? ListRedemptionsFragment
            if (fragmentRedemptions == null) {
                fragmentRedemptions = ListRedemptionsFragment.newInstance(programUid)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentRedemptions!!,
                    R.id.layout_content_frame)
            }
        }
    }


    /* Operación para el menú de la toolbar*/

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        // Shows the message against the coordinatorLayout, so it appears inside this screen's
        // layout.
        super.showMessage(findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout, message)
    }
}
