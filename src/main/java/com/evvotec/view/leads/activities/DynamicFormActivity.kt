/*
 * Hosts the dynamic form for one promotion. onCreate reads the promotion JSON from the "offer"
 * intent extra and parses it to set the toolbar title from its company name. It then hands the
 * same raw JSON to a DynamicFormFragment. The fragment is added only when the content frame does
 * not already hold one, so a recreated activity keeps its existing form.
 */
package com.evvotec.view.leads.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.ProgramPromotion
import com.evvotec.util.ActivityUtils
import com.evvotec.view.leads.fragments.DynamicFormFragment

class DynamicFormActivity : BaseActivity() {

companion object{
    /**
     * Kept in the companion so it can be read without an instance.
     */
    var RESULT_FORM=5488
}



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar


        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
        }


        // The extra must be present and be a String, or the cast throws.
        val offerSerializable = intent.getSerializableExtra("offer") as String
        val  offer = Gson().fromJson(offerSerializable, ProgramPromotion::class.java)


        if (actionBar != null) {
            // A promotion without a retail company gets an empty title.
            val company = offer.company_retail?.name ?: ""
            actionBar.title = company
        }

        applyFontForToolbarTitle(this)

        val leadsFragment = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
        if (leadsFragment !is DynamicFormFragment) {
            val fragment = DynamicFormFragment.newInstance(offerSerializable)

            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragment, com.repsol.repsolyou.R.id.layout_content_frame)
        }

    }



    /**
     * Up navigation behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }



    /**
     * Sends error messages to the base showMessage, anchored to this screen's coordinatorLayout
     * view.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
