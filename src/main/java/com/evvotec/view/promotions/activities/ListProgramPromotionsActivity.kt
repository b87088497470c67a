/*
 * Shows a search results screen: it sets up a toolbar with a back arrow and a fixed heading, can
 * tint the header from the session's default benefit program colour, and hosts a
 * ListProgramPromotionsFragment in the content frame. The search values arrive as intent extras.
 * They reach the fragment only when a new one is created; a fragment the fragment manager has
 * restored is kept as it is.
 */
package com.evvotec.view.promotions.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import com.evvotec.view.promotions.fragments.ListProgramPromotionsFragment

class ListProgramPromotionsActivity : BaseActivity() {

    /**
     * Points to the fragment in the content frame. onCreate sets it from the fragment manager or
     * from a newly created instance.
     */
    internal var fragmentList: ListProgramPromotionsFragment? = null

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The action bar title is emptied because the visible heading is set on tv_title
            // instead.
            setTitle("")
        }
        findViewById<TextView>(R.id.tv_title).text = "Resultados de Búsqueda"

        // Reuse the fragment already attached to the container, if any
        var f = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
        // The safe cast gives null when the frame is empty or holds another fragment type, and a
        // null value triggers creation below.
        fragmentList = f as? ListProgramPromotionsFragment

        // A missing or non-String extra falls back to an empty string, so the fragment always gets
        // non-null arguments.
        val tag = intent.getSerializableExtra("tags") as? String ?: ""
        val locality = intent.getSerializableExtra("locality") as? String ?: ""
        val s = intent.getSerializableExtra("s") as? String ?: ""

        if (BuildConfig.COLOR_LEVEL) {
            // The colour is a hex string without the '#'. It falls back to "FFFFFF" when there is
            // no default program or colour. Color.parseColor throws IllegalArgumentException if
            // the stored text is not a valid colour.
            val color = SessionManager(this@ListProgramPromotionsActivity).defaultBenefitProgram?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))
            // Text and chevron colours are picked to contrast with the header: white title and
            // light chevron on a dark colour, black title and dark chevron otherwise.
            if (isColorDark(color)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // A fragment is added only when none was found, so recreating the activity does not stack
        // a second copy over the restored one.
        if (fragmentList == null) {
            fragmentList = ListProgramPromotionsFragment.newInstance(s, locality, tag)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentList!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }
    }

    /**
     * Up navigation acts like the back button and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
