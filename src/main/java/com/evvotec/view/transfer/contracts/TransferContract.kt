/*
 * Pairs a transfer view with its presenter. The view is told successOperation when a transfer
 * finishes. The presenter takes the recipient's identity, email and offer id for transferOffer, or
 * a document number for verifyDni.
 */
package com.evvotec.view.transfer.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView

interface TransferContract {
    interface View : BaseView<TransferContract.Presenter> {
        fun successOperation()
    }

    interface Presenter : BasePresenter {
        fun transferOffer(context:Context, document_type: String, document_number: String, email: String, first_name: String, last_name: String,offerId: String)
        fun verifyDni(context:Context, dni: String)

    }
}
