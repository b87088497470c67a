/*
 * Connects the lead form screen with its presenter: the view asks activeLeads to submit an offer
 * id with its filled fields, and it exposes errorActiveLeads and successActiveLeads to report the
 * outcome.
 */
package com.evvotec.view.leads.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.FieldForm_DTO

interface DynamicFormContract {
    interface Presenter : BasePresenter {
        fun activeLeads(context: Context, id_offer: String, fields: ArrayList<FieldForm_DTO>?)
    }

    interface View : BaseView<Presenter> {
        fun errorActiveLeads(msg: String?)
        fun successActiveLeads()
    }
}
