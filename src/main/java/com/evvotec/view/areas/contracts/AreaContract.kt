/*
 * Declares the view–presenter contract for choosing an area. The presenter loads countries and
 * areas, optionally for a given country, and records the chosen area. The view receives those
 * lists, toggles an update indicator, and is told when the area has been stored.
 */
package com.evvotec.view.areas.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.view.areas.adapters.handlers.ListItemArea

interface AreaContract {

    interface View : BaseView<Presenter> {

        fun successAreaSetter(area_dto: Area)

        fun showUpdate()

        fun hideUpdate()

        /**
         * Both bodies are empty, so implementations that do not override updateOperations or the
         * country-aware setAreas silently ignore those calls.
         */
        fun updateOperations() {}

        fun setAreas(areas: ArrayList<ListItemArea>, country: Country) {}

        fun setAreas(areas: ArrayList<ListItemArea>)

        fun setCountries(countries: List<Country>)

    }

    interface Presenter : BasePresenter {

        fun getAreas(context: Context, country: Country?)

        fun setArea(context: Context, area_dto: Area)

        fun getCountries(context: Context)

        fun getAreasByCountry(context: Context, country: Country?)

    }
}
