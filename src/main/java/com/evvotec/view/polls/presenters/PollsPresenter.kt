/*
 * Drives the poll detail screen. getPoll fetches one poll by id for the session's default benefit
 * program and passes it to setPoll. sendResponse posts the answered poll and reports either
 * success or an error. Both methods use the session token and the company client id, and switch
 * the view's loading indicator on and off around the request.
 */
package com.evvotec.view.polls.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.Polls
import com.evvotec.util.SessionManager
import com.evvotec.view.polls.contracts.DetailPollContract

class PollsPresenter(private val mView: DetailPollContract.View, private val sessionManager: SessionManager) :
    DetailPollContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * Skipped entirely while the view reports loading. In every outcome setPoll runs first and
     * then the loader is hidden. These callbacks do not check isActive.
     */
    override fun getPoll(context: Context, idPoll: String) {
        val token = sessionManager.userToken
        val company = sessionManager.company
        val client_id = company?.client_id ?: "YOUR_CLIENT_ID"


        if (!mView.isLoading()) {

            mView.setLoadingIndicator(true)
            // With no default benefit program no request is made, and the view receives null at
            // once.
            if (sessionManager.defaultBenefitProgram != null) {
                val uid = sessionManager.defaultBenefitProgram?.uid ?: ""
                RequestNotifications.getPoll(context, token, uid,client_id, idPoll, object : ResponseObject<Polls>() {
                    override fun failureObject(code: Int, error: String) {
                        mView.setPoll(null)
                        mView.setLoadingIndicator(false)
                    }

                    override fun successObject(code: Int, poll: Polls) {
                        mView.setPoll(poll)
                        mView.setLoadingIndicator(false)
                    }

                })
            } else {
                mView.setPoll(null)
                mView.setLoadingIndicator(false)
            }
        }


    }

    override fun sendResponse(context: Context, poll: Polls) {
        val token = sessionManager.userToken
        val company = sessionManager.company
        val client_id = company?.client_id

        // Unlike getPoll, this method has no isLoading guard, so each call sends the answer again.
        RequestNotifications.sendPollAnswer(context, token, client_id,poll, object : ResponseVoid() {
            override fun failureObject(code: Int, error: String) {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false)
                    mView.setError(error)
                }
            }

            override fun successObject(code: Int) {
                if (mView.isActive()) {
                    // The view gets back the same poll object that was sent, and only then is the
                    // loader hidden.
                    mView.successResponse(poll)
                    mView.setLoadingIndicator(false)
                }
            }

        })
        // Shown after sendPollAnswer has been called. The callbacks hide it again once the answer
        // is accepted or rejected, provided the view is still active.
        mView.setLoadingIndicator(true)
    }
}
