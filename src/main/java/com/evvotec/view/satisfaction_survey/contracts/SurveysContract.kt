/*
 * Declares the contract between the satisfaction survey screen and its presenter. The presenter
 * loads a survey or submits a reply, then reports back through the view's two setters; a null
 * model means the load failed.
 */
package com.evvotec.view.satisfaction_survey.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.SatisfactionSurveyModel
import com.evvotec.models.SurveyAnswer

interface SurveysContract {

    interface View: BaseView<Presenter> {
        fun setSatisfactionModel(satisfactionModel: SatisfactionSurveyModel?)
        fun setMessageResponse(response: String?)
    }

    interface Presenter: BasePresenter {
        fun getSatisfactionModel(context: Context, uid: String)
        fun sendResponse(context: Context, uid: String, wasSkipped: Boolean = false, answer: List<SurveyAnswer>, score: Int = 0)
    }

}
