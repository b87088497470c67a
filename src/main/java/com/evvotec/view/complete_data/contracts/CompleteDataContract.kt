/*
 * Pairs a view and a presenter for completing profile data. The presenter updates the account,
 * loads pop-up ads and a poll, and sends poll answers, and the view receives each outcome through
 * its callbacks.
 */
package com.evvotec.view.complete_data.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseViewSimple
import com.evvotec.models.Advert
import com.evvotec.models.Polls

interface CompleteDataContract {
    interface View : BaseViewSimple<Presenter> {
        fun successComplete()
        fun setForcedBanners(ads: List<Advert>?)
        fun setPoll(poll: Polls?)
    }

    interface Presenter : BasePresenter {
        /**
         * mobile_number defaults to null, so callers may leave it out and the number is then not
         * set.
         */
        fun editUser(context: Context, first_name: String, last_name: String, birthday: String, gender: String, document_type: String, document_number: String, mobile_number: String? = null)
        fun getForcedBanners(context: Context)
        fun getPoll(context: Context)
        fun sendResponse(context: Context, poll: Polls?)
    }
}
