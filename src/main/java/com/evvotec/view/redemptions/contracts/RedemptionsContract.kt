/*
 * Defines the contract between the redemption list view and its presenter. The presenter loads a
 * first page by program uid and date, then loads later pages from a next cursor. The view switches
 * a loader on and off and receives each page together with its next value.
 */
package com.evvotec.view.redemptions.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Redemption
import java.util.ArrayList

interface RedemptionsContract {

    interface Presenter : BasePresenter {
        fun getListRedemptions(context: Context?, programPromotionUid: String?, date: String?)
        fun getMoreRedemptions(context: Context?, next: String?)
    }

    interface View : BaseView<Presenter> {
        fun hideLoaderApplications()
        fun setListApplications(redemptions: ArrayList<Redemption>?, next: String?)
        fun showLoaderApplications()
    }
}
