/*
 * Loads the pickup timetable for the place in the payment cart and hands it to the view. The
 * constructor registers itself as the view's presenter. getTimetable reads the token, place uid
 * and client id from the session. It then checks the view's state, turns on the loading indicator
 * and queues an asynchronous request. Every callback path turns the indicator off and gives the
 * view a list, which is empty on any error.
 */
package com.evvotec.view.pickup.presenters

import android.content.Context
import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.models.Interval
import com.evvotec.models.TimeTableBederr
import com.evvotec.util.SessionManager
import com.evvotec.view.pickup.contracts.PickupContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PickupPresenter(private val mView: PickupContract.View, private val sessionManager: SessionManager) : PickupContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun getTimetable(context: Context, filters: Map<String, String>) {

        val authentication = sessionManager.getUserToken() ?: ""
        val place_uid = sessionManager.getPaymentCart().place?.uid ?: ""
        val client_id = sessionManager?.getCompany()?.client_id ?: "CLIENT_ID_PLACEHOLDER"

        // Returns before any request when the view is inactive or reports that it is loading, so a
        // repeated call made while loading is shown does nothing.
        if (!mView.isActive || mView.isLoading)
            return
        mView.setLoadingIndicator(true)

        val service = ApiController.createService(ApiService::class.java)
        service.getPickUpTimetable(client_id, "Token " + authentication, place_uid, filters).enqueue(object : Callback<TimeTableBederr> {

            override fun onResponse(call: Call<TimeTableBederr>, response: Response<TimeTableBederr>) {
                // A successful status with no body counts as a failure here and falls through to
                // the empty-list branch.
                if (response.isSuccessful && response.body() != null) {
                    mView.setLoadingIndicator(false)

                    var timetable: List<Interval> = listOf()
                    // Only the first entry in dates is used: with three entries,
                    // dates[0].intervals is shown and the rest are ignored, and with zero entries
                    // the view gets an empty list.
                    val totalWeeks = response.body()?.dates?.size ?: 0
                    if (totalWeeks > 0) {
                        timetable = response.body()?.dates?.get(0)?.intervals ?: listOf()
                    }
                    mView.setTimetable(timetable)

                } else {
                    mView.setLoadingIndicator(false)
                    mView.setTimetable(ArrayList())

                }
            }
            override fun onFailure(call: Call<TimeTableBederr>, t: Throwable) {
                mView.setLoadingIndicator(false)
                mView.setTimetable(ArrayList())
            }
        })
    }

    override fun start() {

    }

}
