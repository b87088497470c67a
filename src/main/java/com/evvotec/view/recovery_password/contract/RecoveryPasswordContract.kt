/*
 * Defines the two roles for password recovery: the presenter receives the entered mail address and
 * reports back through the view's dialog or success callbacks.
 */
package com.evvotec.view.recovery_password.contract

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView

interface RecoveryPasswordContract {
    interface View : BaseView<Presenter> {
        fun showDialogMessage(msg: String)
        fun successSendMail(mail: String)
    }
    interface Presenter : BasePresenter {
        fun recoveryPassword(context: Context, mail: String)
    }
}
