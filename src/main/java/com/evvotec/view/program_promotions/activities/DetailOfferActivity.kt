/*
 * Hosts the offer detail screen: it reads the "offer" string extra, defaulting to empty, and shows
 * it through a DetailProgramPromotionFragment in the content frame, with the up button acting as
 * back.
 */
package com.evvotec.view.program_promotions.activities

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.view.program_promotions.fragments.DetailProgramPromotionFragment

class DetailOfferActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_white)
        val offer = intent.getStringExtra("offer")?:""

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and the type check keeps a second one from being added.
        if (savedInstanceState == null) {
            var detailOfferFragment : Fragment?  = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame)
            if (detailOfferFragment !is DetailProgramPromotionFragment) {
                detailOfferFragment = DetailProgramPromotionFragment.newInstance(offer)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, detailOfferFragment, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
