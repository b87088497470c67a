/*
 * Runs account registration for the register screen. register checks connectivity and the view's
 * state, creates an account, then fetches the user with the token that comes back. The user is
 * kept only if it has a document number. In that case the session is opened and the device's push
 * token is sent to the server. Otherwise the session is closed and an error is shown. Callbacks
 * check mView.isActive before updating the view, except in the user-fetch failure path.
 */
package com.evvotec.view.register.presenters

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.handlers.Account
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.UserBederr
import com.evvotec.models.UserToken
import com.evvotec.util.Connectivity
import com.evvotec.util.SessionManager
import com.evvotec.view.register.contracts.RegisterContract

class RegisterPresenter(private val mView: RegisterContract.View,
                        private val sessionManager: SessionManager) : RegisterContract.Presenter{

    init{
        // The presenter attaches itself to its view when constructed, so the view can call
        // register without separate wiring.
        mView.setPresenter(this)
    }

    override fun start() {}

    private fun getUser(context: Context, token: String) {
        // A missing company gives an empty client_id, and the request is still sent with it.
        val client_id: String = sessionManager.getCompany()?.client_id ?: ""
        RequestUser.getUser(context, token, client_id, object : ResponseObject<UserBederr>() {
            override fun successObject(code: Int, obj: UserBederr) {
                // A user with a null document_number is rejected even though the request
                // succeeded.
                if(obj.document_number != null){
                    sessionManager.openSession(token, obj)
                    // Runs after openSession because sendRegistrationToServer does nothing unless
                    // sessionManager reports a login and a non-empty user token.
                    sendRegistrationToServer(context)
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.successRegister()
                    }
                } else {
                    sessionManager.closeSession()
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.setError("El usuario no tiene DNI")
                    }
                }
            }

            override fun failureObject(code: Int, error: String) {
                mView.setLoadingIndicator(false)
                mView.setError(error)
            }
        })
    }

    override fun register(context: Context, documentNumber: String, email: String, document_type: String) {
        val client_id: String = sessionManager.getCompany()?.client_id ?: ""

        if (Connectivity.isConnected(context)) {
            // The isLoading check drops repeated calls while a request is pending, and nothing is
            // reported to the user in that case.
            if (mView.isActive && !mView.isLoading) {
                mView.setLoadingIndicator(true)
                val account = Account()
                account.document_type = document_type
                account.document_number = documentNumber
                account.email = email
                RequestUser.createAccount(context, account, client_id, object : ResponseObject<UserToken>() {
                    override fun successObject(code: Int, obj: UserToken) {
                            // The indicator is cleared here, so it stays off while getUser fetches
                            // the user, until getUser's callback sets it off again.
                            mView.setLoadingIndicator(false)
                            if (mView.isActive) {
                                // A null token reaches getUser as an empty string.
                                getUser(context, obj.token ?: "")
                            }
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive) {
                            mView.setLoadingIndicator(false)
                            mView.setError(error)
                        }
                    }
                })
            }
        } else {
            if(mView.isActive) {
                mView.setError("Usted no tiene conexión a internet")
            }
        }
    }

    // Registers this device's FCM token for the logged-in user; failures are ignored.
    private fun sendRegistrationToServer(context: Context) {
        try {
            val userToken: String? = sessionManager.getUserToken()
            val client_id: String = sessionManager.getCompany()?.client_id ?: ""

            // Both conditions must hold, or no push token is requested at all.
            if (sessionManager.isLogin() && (userToken?:"").isNotEmpty())
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    RequestNotifications.registerTokenFCM(context, userToken, client_id, token, object: ResponseVoid(){
                        override fun successObject(code: Int) {
                            // The topic subscription happens only after the server accepts the
                            // push token.
                            FirebaseMessaging.getInstance().subscribeToTopic("RRHH")
                        }

                        override fun failureObject(code: Int, error: String) { }
                    })
                }
        } catch (e: Exception) {
        }
    }
}
