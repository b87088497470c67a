/*
 * Pairs a presenter that validates offer or points codes and adds programs with a view that
 * receives the refreshed offer or a success text.
 */
package com.evvotec.view.qr.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Offer_DTO

interface QRValidateContract {

    interface Presenter: BasePresenter{
        fun validateCode( context: Context, offer_dto: Offer_DTO?, id_local:String?)

        fun validateCodePoints( context: Context, code: String?)

        fun addProgram(context: Context, idProgram: String)
    }

    interface View: BaseView<Presenter>{

        fun refreshOffer(offer_dto: Offer_DTO)

        fun requestSuccess(request: String)
    }
}
