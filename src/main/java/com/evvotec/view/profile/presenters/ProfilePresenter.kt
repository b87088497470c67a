/*
 * Presents the profile screen: each action reads the user token, company client id and, where
 * needed, the default benefit program from SessionManager, then starts an asynchronous request and
 * reports back through view callbacks. A request starts only when the view is not already loading,
 * so a second tap cannot send a duplicate call. Callbacks check isActive before touching the view,
 * because a response can arrive after the screen is gone. User responses are written to the
 * session, so later screens and the fallback in getUser read the same user.
 */
package com.evvotec.view.profile.presenters

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.data.asynchttp.RequestBenefitPrograms
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.handlers.Account
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.BenefitProgram
import com.evvotec.models.UserBederr
import com.evvotec.util.SessionManager
import com.evvotec.view.profile.contracts.ProfileContract

class ProfilePresenter(private val mView: ProfileContract.View, private val sessionManager: SessionManager) :
    ProfileContract.Presenter {


    /**
     * The presenter registers itself with the view as soon as it is built, so the view can call it
     * without further setup.
     */
    init {
        mView.setPresenter(this)
    }

    override fun editProfile(
        context: Context,
        first_name: String,
        last_name: String,
        gender: String,
        birthday: String
    ) {
        val client_id = sessionManager.company?.client_id ?: ""
        val token = sessionManager.userToken ?: ""
        val account = Account()
        // Only fields the user filled in are set on the account; an empty string leaves that field
        // at its Account default.
        if (!mView.isLoading()) {
            mView.showLoadDialog()
            if (!first_name.isEmpty()) {
                account.first_name = first_name
            }
            if (!last_name.isEmpty()) {
                account.last_name = last_name
            }
            if (!gender.isEmpty()) {
                account.gender = gender.toLowerCase()
            }
            if (!birthday.isEmpty()) {
                // For example, "25/12/1990" splits into 25, 12 and 1990, is reversed and becomes
                // "1990-12-25"; input without slashes is sent unchanged.
                val birthdayTxt = birthday
                // dd/MM/yyyy -> yyyy-MM-dd
                val date = birthdayTxt.split("/").reversed()
                    .joinToString("-")
                account.birthdate = date
            }
            RequestUser.updateAccount(context, token, account, client_id, object : ResponseObject<UserBederr>() {
                override fun successObject(code: Int, userBederr: UserBederr) {
                    if(mView.isActive()){
                        mView.hideLoadDialog()
                    }
                    // The user is saved to the session even if the view is gone, and the view then
                    // gets the copy read back from the session rather than the response object.
                    sessionManager.setUser(userBederr)
                    if(mView.isActive()){
                        mView.successEditProfile(sessionManager.userBederr)
                    }
                }

                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive()) {
                        mView.hideLoadDialog()
                        mView.errorUpdateUser(error)
                    }
                }
            })
        }
    }

    /**
     * On failure the indicator is hidden and nothing is rendered, so the view keeps whatever it
     * showed before.
     */
    override fun getExtraBenefitProgram(context: Context) {
        val token = sessionManager.userToken?:""
        val clientId = sessionManager.company?.client_id?:""
        val programId = sessionManager.defaultBenefitProgram?.uid?:""

        if(mView.isActive() && !mView.isLoading()){
            mView.setLoadingIndicator(true)
            RequestBenefitPrograms.getBenefitProgramExtra(context,token,clientId,programId,object: ResponseObject<BenefitProgram>(){
                override fun successObject(code: Int, bp: BenefitProgram) {
                    if(mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.renderBenefitProgramExtra(bp)
                    }
                }

                override fun failureObject(code: Int, error: String) {
                    if(mView.isActive()) {
                        mView.setLoadingIndicator(false)
                    }
                }

            })

        }
    }


    /**
     * On failure the view still gets the user cached in the session, so the profile shows the last
     * known data. Unlike editProfile, the session is only updated while the view is active.
     */
    override fun getUser(context: Context) {
        val token = sessionManager.userToken
        val client_id = sessionManager.company?.client_id ?: ""
        if (mView.isActive() && !mView.isLoading()) {
            mView.setLoadingIndicator(true)
            RequestUser.getUser(context, token ?: "", client_id, object : ResponseObject<UserBederr>() {
                override fun successObject(code: Int, `object`: UserBederr) {
                    if (mView.isActive()) {
                        sessionManager.setUser(`object`)
                        mView.setLoadingIndicator(false)
                        mView.setUser(`object`)
                    }
                }

                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.setUser(sessionManager.userBederr)
                    }
                }
            })
        }


    }

    override fun sendArea(context: Context, area_id: String) {
    }

    override fun logout(context: Context) {
        val token = sessionManager.userToken?:""
        val client_id = sessionManager.company?.client_id?:""

        if(mView.isActive() && !mView.isLoading()){
            mView.showLoadDialog()
            // Success and failure run the same steps, so a failed server call still closes the
            // local session and ends in successLogout, as long as the view is active.
            // The messaging token is read once its task completes and sent with the session
            // credentials to disableDevice.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val fb_token = if (task.isSuccessful) task.result ?: "" else ""
            RequestUser.disableDevice(context,token,client_id,fb_token,object: ResponseVoid(){
                override fun failureObject(code: Int, error: String) {
                    if(mView.isActive()){
                        mView.hideLoadDialog()
                        sessionManager.closeSession()
                        mView.successLogout()
                    }
                }

                override fun successObject(code: Int) {
                    if(mView.isActive()){
                        mView.hideLoadDialog()
                        sessionManager.closeSession()
                        mView.successLogout()
                    }
                }
            })
            }
        }
    }

    override fun start() {
    }
}
