/*
 * Pairs a view that shows a list of Locality_DTO entries with a presenter that loads them from an
 * optional Context.
 */
package com.evvotec.view.search.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Locality_DTO

interface LocalitiesContract {

    interface View : BaseView<Presenter> {

        fun setLocalities(localities: ArrayList<Locality_DTO>)

    }

    interface Presenter : BasePresenter {

        fun getLocalities(context: Context?)

    }
}
