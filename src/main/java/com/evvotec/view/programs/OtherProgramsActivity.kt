/*
 * Hosts the list of benefit programs under a toolbar with a back arrow and a fixed title. It
 * reuses the list fragment if one is already in the content frame. The Up button goes through
 * normal back handling. Error messages are shown with the base activity's message helper on the
 * coordinator layout.
 */
package com.evvotec.view.programs

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.programs.fragments.ListProgramsFragment

class OtherProgramsActivity : BaseActivity() {

    internal var fragmentApp: ListProgramsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Clears the action bar title because the layout's own title view shows the text.
        supportActionBar?.title = ""

        val sessionManager = SessionManager(this)
        sessionManager.getUserBederr()

        findViewById<TextView>(R.id.tv_title).text = "+/- programas"

        // Set up the programs fragment.
        fragmentApp = supportFragmentManager
                .findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? ListProgramsFragment
        if (fragmentApp == null) {
            fragmentApp = ListProgramsFragment.newInstance()
            ActivityUtils.addFragmentToActivity(
                    supportFragmentManager, fragmentApp!!, com.repsol.repsolyou.R.id.layout_content_frame)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks Up as handled after passing it on to back navigation.
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {

        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)

    }
}
