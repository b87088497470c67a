/*
 * Pairs a presenter that loads one poll by id and submits its answers with a view that receives
 * the loaded poll or the submit result.
 */
package com.evvotec.view.polls.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Polls

interface DetailPollContract {

    interface Presenter: BasePresenter {

        fun getPoll(context: Context, idPoll: String)
        fun sendResponse(context: Context, poll: Polls)
    }

    interface View : BaseView<Presenter> {

        fun setPoll(poll: Polls?)
        fun successResponse(poll: Polls)
    }
}
