/*
 * Declares the presenter and view interfaces for loading data: the presenter's methods each take a
 * Context to request countries, areas, the user, a program, banners or version data, and the View
 * declares callbacks that carry such results back.
 */
package com.evvotec.view.load.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Advert
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Country
import com.evvotec.models.UserBederr
import com.evvotec.models.Version_DTO

interface LoadDataContract {
    interface Presenter : BasePresenter{
        fun getCountries(context: Context)
        fun getAreasByCountry(context: Context, country: Country?)
        /**
         * The user defaults to null; since the default lives in this interface, implementations
         * inherit it and cannot restate it.
         */
        fun getAreas(context: Context, user: UserBederr? = null)
        fun getLocationAndChangeCity(context: Context, latitude: String, longitude: String)
        fun getUser(context: Context)
        fun changeCity(context: Context, area: Area)
        /**
         * Callers that omit main get true.
         */
        fun getDetailUserProgram(
            context: Context,
            uidProgram: String,
            main: Boolean = true
        )
        fun getForcedBanners(context: Context)
        fun getVersionUpdate(context: Context)
        fun registerDownlandApp(context: Context)
    }

    interface View : BaseView<Presenter>{
        fun renderCountries(countries: List<Country>)
        fun renderCities(areas: List<Area>)
        fun successUpdateUser(user: UserBederr?)
        fun changeCity(success: Boolean)
        fun setProgram(program: BenefitProgram)
        /**
         * The advert list is nullable, so implementations must handle a missing list as well as an
         * empty one.
         */
        fun setForcedBanners(adverts: MutableList<Advert>?)
        fun successVersionApp(version_dto: Version_DTO?)
    }
}
