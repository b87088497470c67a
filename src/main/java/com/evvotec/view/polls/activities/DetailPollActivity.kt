/*
 * Opens the detail screen for one poll. It reads one of two string extras and hosts a
 * DetailPollFragment in the content frame, adding it only on first creation.
 */
package com.evvotec.view.polls.activities

import android.os.Bundle
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.view.polls.fragments.DetailPollFragment

class DetailPollActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_white)

        // A missing extra becomes an empty string, so the emptiness checks below treat absent and
        // blank values alike.
        val pollJson = intent.getStringExtra("poll") ?: ""

        val idPoll = intent.getStringExtra("id_poll") ?: ""

        // On recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            var detailPollFragment = supportFragmentManager.findFragmentById(R.id.layout_content_frame) as? DetailPollFragment
            if (detailPollFragment == null) {
                // The "poll" extra wins when both are present; when both are empty no fragment is
                // created and the frame stays empty.
                if (pollJson.isNotEmpty()) {
                    detailPollFragment = DetailPollFragment.newInstance(pollJson)
                }else if (idPoll.isNotEmpty()) {
                    // With only "id_poll" given, the value goes in the second argument and the
                    // first is passed as null.
                    detailPollFragment = DetailPollFragment.newInstance(null, idPoll)
                }
                detailPollFragment?.let {
                    ActivityUtils.addFragmentToActivity(
                            supportFragmentManager, it,
                            R.id.layout_content_frame)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
