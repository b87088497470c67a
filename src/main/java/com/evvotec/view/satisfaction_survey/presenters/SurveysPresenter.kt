/*
 * Loads one satisfaction survey and submits a reply to it over the API, driving a
 * SurveysContract.View. Each call reads the token, client id and default program uid from
 * SessionManager, falls back to empty strings when any is missing, and sends them with the survey
 * uid. Both requests run asynchronously. The view must be active when a call starts, and every
 * callback checks it again before touching the view, because the screen may have gone away while
 * the request was pending. Loads use setLoadingIndicator, and submissions use showLoad/hideLoad.
 */
package com.evvotec.view.satisfaction_survey.presenters

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.MessageResponse
import com.evvotec.models.SatisfactionSurveyModel
import com.evvotec.models.SurveyAnswer
import com.evvotec.util.SessionManager
import com.evvotec.view.satisfaction_survey.contracts.SurveysContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveysPresenter(private val mView: SurveysContract.View,
                       private val sessionManager: SessionManager) : SurveysContract.Presenter {
    /**
     * Registers itself with the view during construction, so the view can call back into it as
     * soon as this object exists.
     */
    init {
        mView.setPresenter(this)
    }
    override fun start() {
    }

    override fun getSatisfactionModel(context: Context, uid: String) {
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: ""
        val programUid = sessionManager.defaultBenefitProgram?.uid ?: ""
        if (mView.isActive) {
            mView.setLoadingIndicator(true)
            val apiService = ApiController.createService(ApiService::class.java)

            // The token is sent as "Token <token>". A successful response with a body hands the
            // model to the view; a failure, an error status or an empty body all hand it null.
            apiService.getSatisfactionSurveyDetail(client_id, "Token $userToken", programUid, uid).enqueue(object : Callback<SatisfactionSurveyModel> {
                override fun onFailure(call: Call<SatisfactionSurveyModel>, t: Throwable) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.setSatisfactionModel(null)
                    }
                }

                override fun onResponse(call: Call<SatisfactionSurveyModel>, response: Response<SatisfactionSurveyModel>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (mView.isActive) {
                            mView.setLoadingIndicator(false)
                            mView.setSatisfactionModel(response.body())
                        }
                    } else {
                        if (mView.isActive) {
                            mView.setLoadingIndicator(false)
                            mView.setSatisfactionModel(null)
                        }
                    }
                }
            })
        }
    }

    override fun sendResponse(context: Context, uid: String, wasSkipped: Boolean, answer: List<SurveyAnswer>, score: Int) {
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: ""
        val programUid = sessionManager.defaultBenefitProgram?.uid ?: ""
        if (mView.isActive) {
            mView.showLoad()
            // Builds the request body. With wasSkipped true it is just {"was_skipped": true}.
            // Otherwise, one answer with uid q1, options [a, b] and score 4 gives {"was_skipped":
            // false, "answer": [{"question": "q1", "options": [a, b]}], "score": 4}.
            val json = JsonObject()
            json.addProperty("was_skipped", wasSkipped)
            if (!wasSkipped) {
                // Only the first entry of answer is sent. With an empty list the answer key is
                // left out, but score is still added.
                if (answer.isNotEmpty()) {
                    val options = JsonArray()
                    for(op in answer[0].options) {
                        options.add(op)
                    }
                    val answerJson = JsonArray()
                    val answerJsonItem = JsonObject()
                    answerJsonItem.addProperty("question", answer[0].uid)
                    answerJsonItem.add("options", options)
                    answerJson.add(answerJsonItem)
                    json.add("answer", answerJson)
                }
                json.addProperty("score", score)
            }
            val apiService = ApiController.createService(ApiService::class.java)
            apiService.sendResponseSatisfactionSurvey(client_id, "Token $userToken", programUid, uid, json)
                    .enqueue(object : Callback<MessageResponse> {
                        override fun onFailure(call: Call<MessageResponse>, t: Throwable) {
                            if (mView.isActive) {
                                mView.hideLoad()
                                mView.setError("Hubo un error al subir calificación")
                            }
                        }

                        override fun onResponse(call: Call<MessageResponse>, response: Response<MessageResponse>) {
                            // On success the view gets the server's successful_message, which may
                            // itself be null. Network failures and error responses both show the
                            // same fixed error text.
                            if (response.isSuccessful && response.body() != null) {
                                if (mView.isActive) {
                                    mView.hideLoad()
                                    mView.setMessageResponse(response.body()?.successful_message)
                                }
                            } else {
                                if (mView.isActive) {
                                    mView.hideLoad()
                                    mView.setError("Hubo un error al subir calificación")
                                }
                            }
                        }
                    })
        }
    }
}
