/*
 * Defines the raffle screen's presenter and view. The presenter loads areas and a raffle and
 * submits a registration, and the view renders the raffle, the sending loader, and success or
 * error results.
 */
package com.evvotec.view.raffles.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Area
import com.evvotec.models.RaffleDetail

interface RaffleContract {

    interface Presenter : BasePresenter {
        fun getAreas(context: Context)
        fun getRaffle(context: Context, idRaffle: String, promotionId: String)
        /**
         * code, area and mobile_number default to null, so callers may leave out any of them.
         */
        fun inscriptionRaffle(context: Context, idRaffle: String, promotionId: String, code: String? = null, area: String? = null, mobile_number: String? = null)
    }

    interface View : BaseView<Presenter> {
        fun showRaffle(raffle: RaffleDetail?)
        fun showLoaderSending(active:Boolean)
        fun errorRegisterRaffle(msg:String)
        fun successRegisterRaffle(image:String?)
        fun setAreas(areas: List<Area>)
    }
}
