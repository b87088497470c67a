/*
 * Pairs a presenter that fetches the first page of polls, or a later page from a next value, with
 * a view that receives each page together with its next value.
 */
package com.evvotec.view.polls.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Polls

interface ListPollsContract {

    interface Presenter: BasePresenter {

        fun getMorePolls(context: Context, next: String?)
        fun getPolls(context: Context)
    }

    interface View : BaseView<Presenter> {

        fun successPolls(polls: List<Polls>?, next: String?)
    }
}
