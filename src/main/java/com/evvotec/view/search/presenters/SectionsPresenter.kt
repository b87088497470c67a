/*
 * Loads the sections of the session's default benefit program and hands them to the
 * SectionsContract view. The init block registers the presenter with the view. getSections always
 * shows the loading indicator before the request starts. Each callback hides the indicator and
 * updates the view only if the view is still active.
 */
package com.evvotec.view.search.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestSections
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Section
import com.evvotec.util.SessionManager
import com.evvotec.view.search.contracts.SectionsContract

import java.util.ArrayList

class SectionsPresenter(private val mView: SectionsContract.View,
                        private val sessionManager: SessionManager) : SectionsContract.Presenter {

    override fun start() {

    }

    init {
        mView.setPresenter(this)
    }

    override fun getSections(context: Context) {
        val token = sessionManager.userToken
        // A missing program, company or token becomes an empty string, so the request is sent
        // anyway.
        val uid: String = sessionManager.defaultBenefitProgram?.uid ?:""
        val client_id =sessionManager.company?.client_id ?:""
        mView.setLoadingIndicator(true)
        RequestSections.getSections(context, token?:"", program = uid, client_id = client_id, responseObject = object: ResponseObject<ArrayList<Section>>() {

            override fun failureObject(code: Int, error: String) {
                if(mView.isActive()) {
                    mView.setLoadingIndicator(false)
                    mView.setError(error)
                }
            }

            override fun successObject(code: Int, obj: ArrayList<Section>) {
                if(mView.isActive()) {
                    mView.setLoadingIndicator(false)
                    obj.let { mView.setSections(it) }
                }
            }
        })
    }
}
