/*
 * Fetches the localities of the signed-in user's area and passes them to the LocalitiesContract
 * view. The presenter registers itself with the view on construction. getLocalities reads the
 * token, company client id and user from SessionManager and shows the loading indicator. The async
 * callback then hides the indicator and delivers either the list or the error.
 */
package com.evvotec.view.search.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestLocality
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Locality_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.search.contracts.LocalitiesContract

import java.util.ArrayList

class LocalitiesPresenter(private val mView: LocalitiesContract.View,
                          private val sessionManager: SessionManager) : LocalitiesContract.Presenter {

    override fun start() {

    }

    init {
        mView.setPresenter(this)
    }

    override fun getLocalities(context:Context?) {
        val token = sessionManager.userToken
        val companyDTO=sessionManager.company
        val client_id =companyDTO?.client_id ?:""
        val user = sessionManager.userBederr

        // Without a user area, or without a context, the method returns silently and the loading
        // indicator is never shown.
        if(user?.area != null ) {
            if(context==null) return
            mView.setLoadingIndicator(true)

            RequestLocality.getLocalities(context, token?:"",user.area?.uid?:"", client_id = client_id, responseObject = object: ResponseObject<ArrayList<Locality_DTO>>() {

                override fun failureObject(code: Int, error: String) {
                    // The response can arrive after the view has gone, so only an active view is
                    // touched.
                    if(mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int, obj: ArrayList<Locality_DTO>) {
                    if(mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        // A null list on success still hides the indicator but leaves the
                        // displayed localities unchanged.
                        obj?.let { mView.setLocalities(it) }
                    }
                }
            })

        }

    }
}
