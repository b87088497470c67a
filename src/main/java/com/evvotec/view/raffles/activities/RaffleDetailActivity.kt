/*
 * Hosts the raffle detail screen. It sets up a toolbar with a back arrow, shows the raffle title
 * from the launching intent, and places a RaffleDetailFragment built from the raffle and promotion
 * ids into the content frame. The fragment is created only when none is already attached, so a
 * recreated activity keeps the restored fragment.
 */
package com.evvotec.view.raffles.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.ActivityUtils
import com.evvotec.view.raffles.fragments.RaffleDetailFragment

class RaffleDetailActivity : BaseActivity() {

    companion object {
        var RESULT_FORM = 5488
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""

        // raffleId and promotionId must be present as String extras, because these non-null casts
        // throw otherwise; the title may be absent.
        val raffleId = intent.getSerializableExtra("raffleId") as String
        val raffleTitle = intent.getSerializableExtra("raffleTitle") as? String
        val promotionId = intent.getSerializableExtra("promotionId") as String

        // Without a title extra the toolbar falls back to the fixed text.
        findViewById<TextView>(R.id.tv_title).text = raffleTitle ?: "Sorteo"
        this.applyFontForToolbarTitle(this)

        var raffleDetailFragment: RaffleDetailFragment? = supportFragmentManager
                .findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as? RaffleDetailFragment
        if (raffleDetailFragment !is RaffleDetailFragment) {
            raffleDetailFragment = RaffleDetailFragment.newInstance(
                    raffleId,promotionId
            )

            ActivityUtils.addFragmentToActivity(
                    supportFragmentManager,
                    raffleDetailFragment,
                    com.repsol.repsolyou.R.id.layout_content_frame
            )
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through back handling, so both behave the same.
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
