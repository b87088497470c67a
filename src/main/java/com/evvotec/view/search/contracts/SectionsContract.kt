/*
 * Pairs a view that receives a possibly null list of Section entries with a presenter that loads
 * them using a non-null Context.
 */
package com.evvotec.view.search.contracts

import android.content.Context
import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Section

interface SectionsContract {

    interface View : BaseView<Presenter> {

        fun setSections(sections: ArrayList<Section>?)

    }

    interface Presenter : BasePresenter {

        fun getSections(context: Context)

    }
}
