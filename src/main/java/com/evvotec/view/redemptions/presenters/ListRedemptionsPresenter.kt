/*
 * Loads a paged list of redemptions for the redemptions view: getListRedemptions fetches the first
 * page, optionally filtered by promotion uid and date, and getMoreRedemptions fetches a later page
 * from the next link of an earlier response. Both read the token and client id from
 * SessionManager, send nothing while the view is inactive or already loading, show the loader,
 * then enqueue the call. Every callback checks isActive again, because the view may have gone away
 * while the request ran. On success the results and next link go to setListApplications. On an
 * HTTP error the list is cleared and a message from customErrorUser is shown, with a fixed message
 * if that parsing throws.
 */
package com.evvotec.view.redemptions.presenters

import android.content.Context
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Redemption
import com.evvotec.util.SessionManager
import com.evvotec.view.redemptions.contracts.RedemptionsContract
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListRedemptionsPresenter(private val mView: RedemptionsContract.View, private val sessionManager: SessionManager)
    : RedemptionsContract.Presenter {

    /**
     * The view gets this presenter as soon as it is built, so its later requests come back to this
     * object.
     */
    init {
        mView.setPresenter(this)
    }

    override fun getListRedemptions(context: Context?, programPromotionUid: String?, date: String?) {
        // Missing session values become empty strings and the request is still sent; with no token
        // the header is just "Token ".
        val token = sessionManager.userToken ?: ""
        val benefit_uid = sessionManager.defaultBenefitProgram?.uid ?: ""
        val client_id = sessionManager.company?.client_id ?: ""
        // A LinkedHashMap keeps insertion order, so the query holds pp_uid before date, and a key
        // is left out when its argument is null.
        val params : LinkedHashMap<String, String> = LinkedHashMap()
        programPromotionUid?.let {
            params["pp_uid"] = it
        }

        date?.let {
            params["date"] = it
        }

        // Stops duplicate requests: a second tap while a load is running does nothing.
        if (mView.isActive() && !mView.isLoading()) {
            mView.showLoaderApplications()
            val service = ApiController.createService(ApiService::class.java)
            val call =  service.getRedemptions(client_id, "Token $token", benefit_uid, params)

            call.enqueue(object : Callback<ListResponse<Redemption>> {
                override fun onFailure(call: Call<ListResponse<Redemption>>, t: Throwable) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.hideLoaderApplications()
                        mView.setError("Algo salió mal, revise su conexión a internet")
                    }
                }

                override fun onResponse(call: Call<ListResponse<Redemption>>, response: Response<ListResponse<Redemption>>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (mView.isActive()) {
                            mView.hideLoaderApplications()
                            // A null results list becomes an empty one, so the view never gets
                            // null; a null next means there is no further page.
                            val results = response.body()?.results ?: ArrayList()
                            mView.setListApplications(results, response.body()?.next)
                        }
                    } else {
                        if (mView.isActive()) {
                            try {
                                // customErrorUser builds the message from the status code and the
                                // raw error body bytes; a JSONException from it is handled by the
                                // catch below.
                                val errorBody = customErrorUser(context, response.code(), response.errorBody()?.bytes())
                                mView.hideLoaderApplications()
                                // The list is emptied before the error is shown, so stale rows are
                                // not left on screen.
                                mView.setListApplications(ArrayList(), null)
                                mView.setError(errorBody)
                            } catch (e: JSONException) {
                                mView.hideLoaderApplications()
                                mView.setError("Disculpe las molestias algo ha salido mal")
                            }
                        }
                    }
                }

            })
        }
    }

    override fun getMoreRedemptions(context: Context?, next: String?) {
        val token = sessionManager.userToken
        // Needs a company in the session, because the !! throws when there is none.
        val client_id = sessionManager.company!!.client_id


        if (mView.isActive() && !mView.isLoading()) {
            mView.showLoaderApplications()
            val service = ApiController.createService(ApiService::class.java)

            // The next link from the previous response is used as given; a null link is sent as an
            // empty string.
            service.getMoreRedemptions(next ?: "", client_id ?: "", "Token $token").enqueue(object : Callback<ListResponse<Redemption>> {
                override fun onFailure(call: Call<ListResponse<Redemption>>, t: Throwable) {
                    if (mView.isActive()) {
                        mView.hideLoaderApplications()
                        mView.setError("Algo salió mal, revise su conexión a internet")
                    }
                }

                override fun onResponse(call: Call<ListResponse<Redemption>>, response: Response<ListResponse<Redemption>>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (mView.isActive()) {
                            mView.hideLoaderApplications()
                            mView.setListApplications(response.body()?.results ?: ArrayList(), response.body()?.next)
                        }
                    } else {
                        if (mView.isActive()) {
                            try {
                                val errorBody = customErrorUser(context, response.code(), response.errorBody()?.bytes())
                                mView.hideLoaderApplications()
                                mView.setListApplications(ArrayList(), null)
                                mView.setError(errorBody)
                            } catch (e: JSONException) {
                                mView.hideLoaderApplications()
                                mView.setError("Disculpe las molestias algo ha salido mal")
                            }
                        }

                    }
                }
            })

        }
    }



    /**
     * No work is needed on start; loading only begins when the view calls one of the get methods.
     */
    override fun start() {

    }
}
