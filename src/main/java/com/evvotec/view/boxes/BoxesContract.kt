/*
 * Pairs a box-detail view with its presenter. The presenter fetches a box either by id or as the
 * first box of a program, and the view receives the result through detailBox.
 */
package com.evvotec.view.boxes

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.BoxDetail

interface BoxesContract {
    interface View : BaseView<Presenter> {
        fun detailBox(box: BoxDetail)
    }
    interface Presenter : BasePresenter {
        fun getDetailBox(context: Context, program: String, boxId: String)
        fun getDetailFirstBox(context: Context, program: String)
    }
}
