/*
 * Fetches the first page and later pages of points through RequestPoints, using the token and
 * client id read from the session. Construction registers the presenter on its view. Each request
 * is skipped while the view is detached or reports loading. On success, the results and the
 * next-page reference go to setPoints, and on failure the error text goes to setError; both paths
 * call hideLoad first.
 */
package com.evvotec.view.points.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestPoints
import com.evvotec.data.handlers.ListResponsePoints
import com.evvotec.data.responses.ResponseObject
import com.evvotec.util.SessionManager
import com.evvotec.view.points.contracts.PointsContract

class ListPointsPresenter(internal var session_manager: SessionManager,
                          internal var mView: PointsContract.View
) : PointsContract.Presenter {

    init {
        // Any view that builds this presenter ends up holding it without a separate setPresenter
        // call.
        mView.setPresenter(this)
    }

    /**
     * Empty method. Necessary to implement from BasePresenter
     */
    override fun start() {
    }

    /**
     * Get points
     *
     * @param context context
     */
    override fun getPoints(context: Context)  {
        val userToken = session_manager.getUserToken() ?: ""

        // Missing session values become empty strings, so the request is still sent with an empty
        // token or program uid.
        val program = session_manager.getDefaultBenefitProgram()?.uid ?: ""
        val client_id =  session_manager.company?.client_id ?: "YOUR_CLIENT_ID"
        if (!mView.isActive() || mView.isLoading()) {
            return
        }

        RequestPoints.getPoints(context,
            userToken,
            client_id,
            program ,
            object : ResponseObject<ListResponsePoints>() {
                override fun successObject(code: Int, points: ListResponsePoints) {
                    // The response can arrive after the fragment is detached, and returning here
                    // avoids touching its view.
                    if (!mView.isActive()) {
                        return
                    }
                    mView.hideLoad()
                    // A null results list is passed as empty, so setPoints always receives a list.
                    mView.setPoints(points.results ?: arrayListOf(), points.next)

                }

                override fun failureObject(code: Int, error: String) {
                    mView.hideLoad()
                    mView.setError(error)
                }
            },
        )


    }

    /**
     * Get more points
     *
     * @param context context
     */
    override fun getMorePoints(context: Context, next: String?) {
        val userToken = session_manager.getUserToken() ?: ""
        val client_id =  session_manager.company?.client_id ?: "YOUR_CLIENT_ID"

        // Only this method also returns on a null next, which is how paging stops once the view
        // holds no further reference.
        if (!mView.isActive() || mView.isLoading() || next == null) {
            return
        }

        RequestPoints.getMorePoints(context,
            userToken,
            client_id,
            next,
            object : ResponseObject<ListResponsePoints>() {
                override fun successObject(code: Int, points: ListResponsePoints) {
                    if (!mView.isActive()) {
                        return
                    }
                    mView.hideLoad()
                    mView.setPoints(points.results ?: arrayListOf(), points.next)

                }

                override fun failureObject(code: Int, error: String) {
                    mView.hideLoad()
                    mView.setError(error)
                }
            },
        )
    }


}
