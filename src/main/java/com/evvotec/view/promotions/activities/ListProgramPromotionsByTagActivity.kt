/*
 * Shows the promotions of one section. The section arrives as a JSON string in the "tag" extra,
 * and Gson parses it to fill the heading text and its transition name. The same raw string is
 * passed unchanged to a ListProgramPromotionByTagFragment, which is created only if none is
 * already in the content frame. When COLOR_LEVEL is on, the header takes the colour of the
 * selected level of the session's default benefit program.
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
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Section
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.promotions.fragments.ListProgramPromotionByTagFragment

class ListProgramPromotionsByTagActivity : BaseActivity() {

    /**
     * Points to the hosted fragment. onCreate sets it from the fragment manager or from a newly
     * created instance.
     */
    internal var fragmentList: ListProgramPromotionByTagFragment? = null

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The action bar title is emptied; the section name is shown on tv_title instead.
            setTitle("")
        }

        // Reuse the fragment already attached to the container, if any
        var f = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
        // The safe cast gives null for an empty frame or a fragment of another type, which leads
        // to a new fragment below.
        fragmentList = f as? ListProgramPromotionByTagFragment

        // A missing or non-String extra becomes an empty string before parsing.
        val tag = intent.getSerializableExtra("tag") as? String ?: ""
        val section = Gson().fromJson<Section>(tag, Section::class.java)
        findViewById<TextView>(R.id.tv_title).text =  section.name
        // Using the section uid as the transition name lets a shared-element transition from the
        // launching screen match this title view.
        findViewById<TextView>(R.id.tv_title).transitionName = section.uid

        if (BuildConfig.COLOR_LEVEL) {
            // Unlike the search screen, the colour comes from the selected level of the default
            // program. A missing program, level or colour falls back to "FFFFFF".
            val color = SessionManager(this@ListProgramPromotionsByTagActivity).defaultBenefitProgram?.selectLevel?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))
            // Title and chevron are switched between light and dark variants so they stay readable
            // on the header colour.
            if (isColorDark(color)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // Creating the fragment only when none was restored keeps a single copy in the frame
        // across recreation.
        if (fragmentList == null) {
            fragmentList = ListProgramPromotionByTagFragment.newInstance(tag)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentList!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }
    }

    /**
     * Up navigation is handled like back and reported as consumed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
