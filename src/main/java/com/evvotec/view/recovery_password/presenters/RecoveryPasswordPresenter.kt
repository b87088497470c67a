/*
 * Handles a password-recovery request from the view. It resolves the client id from the stored
 * company and checks connectivity, that the view is attached, and that no request is already
 * running. Only then does it call RequestUser.recoveryPassword. Both callbacks turn the loading
 * indicator off and then show either the failure dialog or the success screen, but only while the
 * view is still active.
 */
package com.evvotec.view.recovery_password.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.util.Connectivity
import com.evvotec.util.SessionManager
import com.evvotec.view.recovery_password.contract.RecoveryPasswordContract

class RecoveryPasswordPresenter(
    private val mView: RecoveryPasswordContract.View,
    private val sessionManager: SessionManager

) : RecoveryPasswordContract.Presenter {

    override fun start() {
    }

    /**
     * Registers itself with the view at construction, so creating the presenter is enough to
     * connect the two.
     */
    init {
        mView.setPresenter(this)
    }

    override fun recoveryPassword(context: Context, mail: String) {
        // Falls back to an empty client id when no company or client_id is stored, and the request
        // is still sent.
        var clientId = sessionManager.company?.client_id?:""
        if (Connectivity.isConnected(context)) {
            if (mView.isActive) {
                // Drops the call silently while an earlier request is loading, so a double tap
                // sends only one mail.
                if (!mView.isLoading()) {
                    mView.setLoadingIndicator(true)
                    RequestUser.recoveryPassword(context,clientId, mail, object : ResponseVoid() {
                        // The failure code and error text are ignored, and every failure shows the
                        // same message.
                        override fun failureObject(code: Int, error: String) {
                            // isActive keeps the callback from touching a fragment that was
                            // detached while the request was running.
                            if (mView.isActive) {
                                mView.setLoadingIndicator(false)
                                mView.showDialogMessage("No se pudo enviar el mail, puede que no esté registrado en nuestra base de datos")
                            }
                        }

                        override fun successObject(code: Int) {
                            if (mView.isActive) {
                                mView.setLoadingIndicator(false)
                                mView.successSendMail(mail)
                            }
                        }
                    })
                }
            }
        } else {
            if (mView.isActive)
                mView.setError("Usted no tiene conexión a internet")
        }
    }

}
