/*
 * Hosts ListProductFragment, which lists a place's products, under a toolbar titled "Productos".
 * placeUid and isSubscription are read as serializable extras. When COLOR_LEVEL is set, the header
 * and action bar are tinted with the default benefit program's color, and the title and navigation
 * icon are given a contrasting shade. The fragment is added only on first creation and only with a
 * non-empty placeUid.
 */
package com.evvotec.view.products.activities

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
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark
import com.evvotec.view.products.fragments.ListProductFragment

/**
 * List of the products of a place.
 */
class ListProductActivity : BaseActivity() {

    /**
     * Fragment shown in the content frame; it stays null when placeUid is empty.
     */
    internal var fragmentApp: ListProductFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "Productos"

        // The safe casts turn a missing or wrongly typed extra into null, and a null
        // isSubscription later becomes false.
        val placeUid = intent.getSerializableExtra("placeUid") as? String
        val isSubscription = intent.getSerializableExtra("isSubscription") as? Boolean


        if (BuildConfig.COLOR_LEVEL) {
            val bd = SessionManager(this).getDefaultBenefitProgram()
            // The color is hex without '#' and defaults to "FFFFFF"; the '#' is prepended for
            // parseColor, giving "#FFFFFF".
            val color = bd?.getSafeColor() ?: "FFFFFF"
            val header = findViewById<CollapsingToolbarLayout>(R.id.header)
            header.setBackground(ColorDrawable(Color.parseColor("#$color")))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))
            // A dark background gets a white title and light chevron, and a light one gets black
            // and dark. The white default is not dark, so it takes the black title.
            val isCollapsedColored = color.isColorDark()
            if (isCollapsedColored) {
                title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                title.setTextColor(Color.BLACK)
                toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        if (savedInstanceState == null) {
            // With an empty or missing placeUid nothing is added and the content frame stays
            // empty.
            if (!placeUid.isNullOrEmpty()) {
                fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListProductFragment
                if (fragmentApp == null) {
                    fragmentApp = ListProductFragment.newInstance(placeUid, isSubscription ?: false)
                    ActivityUtils.addFragmentToActivity(
                        supportFragmentManager,
                        fragmentApp!!,
                        com.repsol.repsolyou.R.id.layout_content_frame
                    )
                }
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
