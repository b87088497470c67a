/*
 * Pairs the email registration screen with its presenter: the view is told when registration
 * succeeds, and the presenter performs it.
 */
package com.evvotec.view.register.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView

interface RegisterContract {
    interface View : BaseView<Presenter?> {
        fun successRegister()
    }

    interface Presenter : BasePresenter {
        fun register(context: Context, dni : String, email : String, document_type : String)
    }
}
