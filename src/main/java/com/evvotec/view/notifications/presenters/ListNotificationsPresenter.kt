/*
 * Serves the notifications list screen: a first page of notifications, further pages, and a list
 * of polls. Notification calls go through an ApiService created for each call. Each of these calls
 * shows the view's notification loader first and hides it on every outcome, and is skipped while
 * the view is inactive or already loading. Each notification response hands the view its results
 * together with its next value, and getMoreNotification takes such a value to fetch the following
 * page. Polls go through RequestNotifications.getPolls with a ResponseObject callback and never
 * touch the loader.
 */
package com.evvotec.view.notifications.presenters

import android.content.Context
import com.evvotec.base.*
import com.evvotec.BuildConfig
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponseNotifications
import com.evvotec.data.handlers.ListResponsePolls
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Notification
import com.evvotec.util.SessionManager
import com.evvotec.view.notifications.contracts.ListNotificationsContract
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListNotificationsPresenter(
    private val mView: ListNotificationsContract.View,
    private val sessionManager: SessionManager
) :
    ListNotificationsContract.Presenter {
    /**
     * The presenter attaches itself to the view in the constructor, before any list is requested.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {}

    override fun getListNotification(context: Context){
        // A missing token becomes an empty string, so the header is sent as "Token " with nothing
        // after it.
        val userToken = sessionManager.getUserToken() ?: ""
        // The main benefit program is used here, while getListPolls uses the default benefit
        // program.
        val programId = sessionManager.getMainBenefitProgram()?.uid ?: ""
        val company = sessionManager.getCompany()
        val client_id = company?.client_id ?: ""
        // This guard keeps a second first-page load from starting while the loader is showing.
        if (mView.isActive && !mView.isLoading) {
            mView.showLoaderNotification()
            val service = ApiController.createService(ApiService::class.java)
            val params = mutableMapOf<String, String>()
            // The BuildConfig.DIPPO build flag chooses the filter: such builds ask for public
            // notifications and never send the program. Other builds send the program id, even
            // when it is empty.
            if (BuildConfig.DIPPO) {
                params["is_public"] = "True"
            } else {
                params["program"] = programId
            }
            val call = service.getNotifications(client_id, "Token $userToken", params)
            call.enqueue(object : Callback<ListResponse<Notification>?> {
                override fun onFailure(call: Call<ListResponse<Notification>?>, t: Throwable) {
                    mView.setError("Algo salió mal, revise su conexión a internet")
                    mView.hideLoaderNotification()
                }

                override fun onResponse(
                    call: Call<ListResponse<Notification>?>, response: Response<ListResponse<Notification>?>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val pagNotification = response.body()
                        // A null results list is replaced by an empty one, while next is passed
                        // through even when null.
                        mView.setListNotification(pagNotification?.results
                            ?: arrayListOf(), pagNotification?.next)
                        mView.hideLoaderNotification()
                    } else {
                        try {
                            val json_error = customErrorUser(context, response.code(), response.errorBody()?.bytes())
                            // The view gets an empty list with a null next before the error
                            // message, so it is not left with stale paging data.
                            mView.setListNotification(arrayListOf(), null)
                            mView.setError(json_error)
                            mView.hideLoaderNotification()
                        } catch (ex: JSONException) {
                            mView.setError("Disculpe las molestias algo ha salido mal")
                            mView.hideLoaderNotification()
                        }
                    }
                }
            })
        }
    }

    /**
     * Only isActive is checked here, with no isLoading check and no loader, so polls can load
     * alongside a notification request.
     */
    override fun getListPolls(context: Context) {
        val userToken = sessionManager.getUserToken()
        // Without a default benefit program, an empty program id is sent.
        val programId = if (sessionManager.getDefaultBenefitProgram()!= null) sessionManager.getDefaultBenefitProgram()!!.uid else ""
        val clientId = sessionManager.getCompany()?.client_id ?: ""
        if (mView.isActive) {
            // The token is passed as stored, without the "Token " prefix the Retrofit calls add.
            RequestNotifications.getPolls(context,userToken,programId,clientId, object : ResponseObject<ListResponsePolls>() {
                override fun failureObject(code: Int, error: String) {
                    // isActive is checked again inside each callback because the view may have
                    // gone away before the response arrives.
                    if(mView.isActive){
                        mView.setListPolls(arrayListOf())
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int, pollList: ListResponsePolls) {
                    if(mView.isActive){
                        // Null poll results are shown as an empty list.
                        mView.setListPolls(pollList.results ?: arrayListOf())
                    }
                }
            })
        }
    }

    /**
     * Fetches the page that a next value points to, with the same loader and guard rules as
     * getListNotification.
     */
    override fun getMoreNotification(context: Context,next: String?) {
        val userToken = sessionManager.getUserToken() ?: ""
        val company = sessionManager.getCompany()
        val client_id = company?.client_id ?: ""
        if (mView.isActive && !mView.isLoading) {
            mView.showLoaderNotification()
            val service = ApiController.createService(ApiService::class.java)
            // A null next becomes an empty string. No program or public filter is added here, so
            // any filtering depends on what the next value already holds.
            val call = service.getMoreNotifications(next ?: "", client_id, "Token $userToken")
            // This response is read as ListResponseNotifications rather than
            // ListResponse<Notification>, but both give the view results and next in the same way.
            call.enqueue(object : Callback<ListResponseNotifications?> {
                override fun onFailure(call: Call<ListResponseNotifications?>, t: Throwable) {
                    mView.setError("Algo salió mal, revise su conexión a internet")
                    mView.hideLoaderNotification()
                }

                override fun onResponse(
                    call: Call<ListResponseNotifications?>, response: Response<ListResponseNotifications?>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val pagNotification = response.body()
                        mView.setListNotification(pagNotification?.results
                            ?: arrayListOf(), pagNotification?.next)
                        mView.hideLoaderNotification()
                    } else {
                        try {
                            // As on the first page, a failed status clears the view's list and
                            // next before the error message is shown.
                            val json_error = customErrorUser(context, response.code(), response.errorBody()?.bytes())
                            mView.setListNotification(arrayListOf(), null)
                            mView.setError(json_error)
                            mView.hideLoaderNotification()
                        } catch (ex: JSONException) {
                            // A JSONException here shows a fallback message and leaves the current
                            // list as it is.
                            mView.setError("Disculpe las molestias algo ha salido mal")
                            mView.hideLoaderNotification()
                        }
                    }
                }
            })
        }
    }
}
