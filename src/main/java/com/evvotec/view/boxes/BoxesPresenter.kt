/*
 * Loads box details for BoxesContract.View through RequestBoxes, either one box by id or the first
 * box of a program. Both requests are skipped when the view is inactive or already loading;
 * otherwise they turn on the loading indicator before the call. Each callback checks isActive
 * again before touching the view, because the view may have gone away while the request was
 * running. On success the view gets the box first and then the indicator is cleared; on failure
 * the error is shown and the indicator is cleared.
 */
package com.evvotec.view.boxes

import android.content.Context
import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestBoxes
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.BoxDetail
import com.evvotec.util.SessionManager

class BoxesPresenter(internal var sessionManager: SessionManager, internal var mView: BoxesContract.View) : BoxesContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun getDetailBox(context: Context, program: String, boxId: String) {
        val token = sessionManager.userToken ?: ""
        // The client id comes from the session's company, with a fixed fallback when no company is
        // stored.
        val clientId = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive && !mView.isLoading) {

            mView.setLoadingIndicator(true)

            RequestBoxes.getBox(context, token, program, boxId, clientId, object : ResponseObject<BoxDetail>() {
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setError(error)
                        mView.setLoadingIndicator(false)
                    }
                }

                override fun successObject(code: Int, object_response: BoxDetail) {
                    if (mView.isActive) {
                        mView.detailBox(object_response)
                        mView.setLoadingIndicator(false)
                    }
                }
            })
        }
    }

    /**
     * This follows the same flow as getDetailBox but sends no box id, so RequestBoxes.getFirstBox
     * picks the program's first box.
     */
    override fun getDetailFirstBox(context: Context, program: String) {
        val token = sessionManager.userToken ?: ""
        val clientId = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive && !mView.isLoading) {
            mView.setLoadingIndicator(true)

            RequestBoxes.getFirstBox(context, token, program, clientId, object : ResponseObject<BoxDetail>() {
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setError(error)
                        mView.setLoadingIndicator(false)
                    }
                }

                override fun successObject(code: Int, object_response: BoxDetail) {
                    if (mView.isActive) {
                        mView.detailBox(object_response)
                        mView.setLoadingIndicator(false)
                    }
                }
            })
        }
    }

}
