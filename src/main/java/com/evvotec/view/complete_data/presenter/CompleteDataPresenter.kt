/*
 * Implements the complete-data presenter by reading the token, client id and benefit program uid
 * from the session. It calls the account, ads and poll endpoints and forwards their results to the
 * view. Each fetch does nothing while the view reports loading, and otherwise turns the indicator
 * on before its request. The callbacks then pass data, null or an error back. Missing session
 * values mostly fall back to empty strings, so requests still go out.
 */
package com.evvotec.view.complete_data.presenter

import android.content.Context

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.handlers.Account
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.Advert
import com.evvotec.models.Polls
import com.evvotec.models.UserBederr
import com.evvotec.util.SessionManager
import com.evvotec.view.complete_data.contracts.CompleteDataContract

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteDataPresenter(private val mView: CompleteDataContract.View, private val sessionManager: SessionManager) : CompleteDataContract.Presenter {

    override fun start() {

    }

    /**
     * A missing token or client id becomes an empty string. Only fields with content are copied
     * onto the Account, so an empty field is simply not set in the request.
     */
    override fun editUser(context: Context, first_name: String, last_name: String, birthday: String, gender: String, document_type: String, document_number: String, mobile_number: String?) {
        var token: String? = sessionManager.getUserToken()
        if (token == null) {
            token = ""
        }
        var client_id = ""
        val company = sessionManager.getCompany()
        if (company != null && company.getClient_id() != null) {
            client_id = company.getClient_id() ?: ""
        }
        val user = Account()
        // Acts as a guard against double submission: while the view already shows loading, the
        // call does nothing.
        if (!mView.viewLoading()) {
            mView.setLoadingIndicator(0, true)
            // The mobile number is also skipped when it is whitespace only, while the other fields
            // only need a non-zero length.
            if (mobile_number != null && !mobile_number.isBlank()) user.mobile_number = mobile_number
            if (document_number.length != 0) user.document_number = document_number
            if (document_type.length != 0) user.document_type = document_type
            if (first_name.length != 0) user.first_name = first_name
            if (last_name.length != 0) user.last_name = last_name
            // Lowercased with the default locale, for example "Male" becomes "male".
            if (gender.length != 0) user.gender = gender.toLowerCase(Locale.getDefault())
            // For example, "25/12/1990" splits into 25, 12 and 1990, reverses, and becomes
            // "1990-12-25".
            if (birthday.length != 0) {
                // Reverses the "/"-separated date parts and joins them with "-"
                user.birthdate = birthday.split("/").reversed().joinToString("-")
            }

            RequestUser.updateAccount(context, token, user, client_id!!, object : ResponseObject<UserBederr>() {
                override fun successObject(code: Int, obj: UserBederr) {
                    if (mView.active()) mView.setLoadingIndicator(0, false)
                    // The session user is replaced whether or not the view is still active, so the
                    // stored profile matches the server's reply.
                    sessionManager.setUser(obj)
                    if (mView.active()) mView.successComplete()
                }

                override fun failureObject(code: Int, error: String) {
                    if (mView.active()) mView.setLoadingIndicator(0, false)
                    // The error is reported with code 0 rather than the response code.
                    mView.setError(0, error)
                }
            })
        }
    }

    /**
     * Requests only ads of type POP_UP. The token is sent as "Token <value>", and a missing
     * program uid becomes an empty string.
     */
    override fun getForcedBanners(context: Context) {
        val user_token = sessionManager.getUserToken() ?: ""
        val company = sessionManager.getCompany()
        val client_id = company?.getClient_id() ?: ""
        val programUid = sessionManager.getMainBenefitProgram()?.uid ?: ""
        if (!mView.viewLoading()) {
            mView.setLoadingIndicator(0, true)
            val apiService = ApiController.createService(ApiService::class.java)
            val filters = LinkedHashMap<String, String>()
            filters["type"] = "POP_UP"
            val call = apiService.getAds(client_id, "Token $user_token", programUid!!, filters)
            call.enqueue(object : Callback<List<Advert>> {
                override fun onResponse(call: Call<List<Advert>>, response: Response<List<Advert>>) {
                    // A non-success response, an empty body and a network failure all deliver
                    // null, so the view handles one no-banner case.
                    mView.setLoadingIndicator(0, false)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()
                        mView.setForcedBanners(body)
                    } else mView.setForcedBanners(null)
                }

                override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                    mView.setLoadingIndicator(0, false)
                    mView.setForcedBanners(null)
                }
            })
        }
    }

    /**
     * Fetches only when a default benefit program exists. Without one, the view gets a null poll
     * at once and no request is made.
     */
    override fun getPoll(context: Context) {
        val user_token = sessionManager.getUserToken()
        val company = sessionManager.getCompany()
        val client_id = company?.getClient_id() ?: "YOUR_CLIENT_ID"
        if (!mView.viewLoading()) {
            mView.setLoadingIndicator(0, true)
            if(sessionManager.getDefaultBenefitProgram()!=null){
                val programUid = sessionManager.getDefaultBenefitProgram()?.uid ?: ""
                RequestNotifications.getPoll(context, user_token, programUid, client_id, "zWVAe8", object : ResponseObject<Polls>() {
                    // Both outcomes deliver the poll or null first and then clear the loading
                    // indicator.
                    override fun successObject(code: Int, poll: Polls) {
                        mView.setPoll(poll)
                        mView.setLoadingIndicator(0, false)
                    }

                    override fun failureObject(code: Int, error: String) {
                        mView.setPoll(null)
                        mView.setLoadingIndicator(0, false)
                    }
                })
            }else{
                mView.setPoll(null)
                mView.setLoadingIndicator(0, false)
            }
        }
    }

    /**
     * A null poll sends nothing. On success the view only gets successComplete. On failure, while
     * the view is active, the indicator is cleared and the response code and message go to
     * setError.
     */
    override fun sendResponse(context: Context, poll: Polls?) {
        if (poll != null) {
            mView.setLoadingIndicator(0, true)
            val user_token = sessionManager.getUserToken()
            val company = sessionManager.getCompany()
            val client_id = company?.getClient_id()
            RequestNotifications.sendPollAnswer(context, user_token, client_id, poll, object : ResponseVoid() {
                override fun successObject(code: Int) {
                    if (mView.active()) mView.successComplete()
                }

                override fun failureObject(code: Int, error: String) {
                    if (mView.active()) {
                        mView.setLoadingIndicator(0, false)
                        mView.setError(code, error)
                    }
                }
            })
        }
    }
}
