/*
 * Defines the two sides of the profile screen. The presenter receives user actions such as
 * loading, logging out or saving. It answers by calling back into the view to render data, toggle
 * loading, and report success or errors.
 */
package com.evvotec.view.profile.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.BenefitProgram
import com.evvotec.models.UserBederr

interface ProfileContract {

    interface View : BaseView<Presenter?> {
        fun renderBenefitProgramExtra(benefitProgram: BenefitProgram)
        fun setUser(user: UserBederr?)
        fun renderData()
        fun showLoadDialog()
        fun successLogout()
        fun successEditProfile(user: UserBederr?)
        fun errorUpdateUser(error:String)
        fun hideLoadDialog()
    }

    interface Presenter : BasePresenter {

        fun getUser(context: Context)
        fun getExtraBenefitProgram(context: Context)
        fun logout(context: Context)
        fun sendArea(context: Context, area_id: String)
        /**
         * Takes the fields as plain strings. The caller here passes the birthday in its displayed
         * day/month/year form and the gender as a one-letter code or as an empty string.
         */
        fun editProfile(
            context: Context,
            first_name: String,
            last_name: String,
            gender: String,
            birthday: String
        )

    }
}
