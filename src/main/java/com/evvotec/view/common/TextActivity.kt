/*
 * Displays a title and body passed in the "title" and "str" (or "content") extras under a toolbar with up
 * navigation. When color levels are on, the header is tinted from the session's default benefit
 * program. All the work happens once in onCreate, and no state is kept afterwards.
 */
package com.evvotec.view.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark

class TextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Both extras are optional. A missing or non-String value becomes empty text rather than
        // null.
        val str = (intent.getSerializableExtra("str") ?: intent.getSerializableExtra("content")) as? String
        val title = intent.getSerializableExtra("title") as? String

        supportActionBar?.title = ""
        findViewById<TextView>(R.id.tv_text).text = str ?: ""
        findViewById<TextView>(R.id.tv_title).text = title ?: ""

        if (BuildConfig.COLOR_LEVEL) {
            // Falls back to white when there is no default program or color. The header and the
            // action bar always share the same color.
            val color = SessionManager(this).getDefaultBenefitProgram()?.getSafeColor() ?: "FFFFFF"

            findViewById<ConstraintLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            // Title text and chevron contrast with the header: white text and ic_chevron_left on a
            // dark color, black text and ic_chevron_left_dark otherwise.
            if (color.isColorDark()) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Errors reported through BaseActivity appear as messages anchored to this layout's
     * coordinator.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }
}
