/*
 * Hosts the shopping cart screen: a toolbar with back navigation and a title, and a
 * ShoppingCartFragment in the content frame. The toolbar can be tinted with the default benefit
 * program's colour. Back presses from the device or the up arrow reach the fragment first, then
 * the normal activity back handling.
 */
package com.evvotec.view.shopping_cart.activities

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
import com.evvotec.view.shopping_cart.fragments.ShoppingCartFragment

class ShoppingCartActivity : BaseActivity(){

    /**
     * The fragment in the frame, looked up on every start, so back presses reach it after a
     * recreation too.
     */
    internal var fragmentApp: ShoppingCartFragment? = null

    override fun onBackPressed() {
        fragmentApp?.onBackPressed()
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).text = "Carrito"

        // With the colour flag on, the header and action bar take the program colour, or white if
        // there is none. For example, safeColor "FFFFFF" becomes "#FFFFFF", because
        // Color.parseColor needs the hash prefix.
        if(BuildConfig.COLOR_LEVEL) {
            val program = SessionManager(this)
                    .defaultBenefitProgram
            val safeColor : String = program?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).background= ColorDrawable(Color.parseColor("#"+safeColor));
            supportActionBar?.setBackgroundDrawable((ColorDrawable(Color.parseColor("#"+safeColor))))

            // Title and navigation icon contrast with the background: white text and the light
            // chevron on dark colours, black text and the dark chevron otherwise.
            if(isColorDark(safeColor)){
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            }else{
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // The fragment already in the frame (the restored one after a recreation) is reused; on a
        // fresh start a new one is added only if none is found.
        fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ShoppingCartFragment
        if (savedInstanceState == null) {

            if(fragmentApp ==null){
                fragmentApp = ShoppingCartFragment.newInstance()

                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }


        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
