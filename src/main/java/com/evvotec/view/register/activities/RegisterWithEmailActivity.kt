/*
 * Hosts RegisterWithEmailFragment below a toolbar with an up arrow and a fixed title. The document
 * number and type come from the intent extras and are passed on to the fragment.
 */
package com.evvotec.view.register.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.view.register.fragments.RegisterWithEmailFragment

class RegisterWithEmailActivity : BaseActivity() {

    internal var fragmentApp: RegisterWithEmailFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            ab.title = ""
        }

        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "Registrar su cuenta"

        val intent = intent

        val dni = intent.getStringExtra("document_number")
        val document = intent.getStringExtra("document_type")

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one that already exists.
        if (savedInstanceState == null) {
            fragmentApp = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? RegisterWithEmailFragment
            // The fragment is created only when both extras are present; otherwise the content
            // frame stays empty.
            if (fragmentApp == null && dni != null && document != null) {
                fragmentApp = RegisterWithEmailFragment.newInstance(dni, document)
                ActivityUtils.addFragmentToActivity(
                        supportFragmentManager, fragmentApp!!,
                        com.repsol.repsolyou.R.id.layout_content_frame
                )
            }

        }

        applyFontForToolbarTitle(this)
    }


    /**
     * The toolbar's up arrow acts the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
