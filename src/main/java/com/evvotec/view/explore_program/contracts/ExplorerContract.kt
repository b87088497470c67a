/*
 * Pairs a presenter that starts fetches of sections, banners, boxes and satisfaction surveys for a
 * benefit program with a view that receives the results. Presenter methods take a Context and
 * either the program object or its identifier string. The view's setters accept null lists, and
 * survey results arrive as one string.
 */
package com.evvotec.view.explore_program.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.Section

interface ExplorerContract {

    interface Presenter : BasePresenter {

        fun getSections(context: Context, benefitProgram: BenefitProgram)

        fun getBanners(context: Context, benefitProgram: String, tag: String? = null)

        fun getBannersUncategorized(context: Context, benefitProgram: String)

        fun getBoxes(context: Context, benefitProgram: BenefitProgram)

        fun getSatisfactionSurveys(context: Context, benefitProgram: BenefitProgram)
    }

    interface View : BaseView<Presenter> {

        fun showLoaderEntities()

        fun hideLoaderEntities()

        fun setListSections(sections : ArrayList<Section>?)

        fun initBanners(adverts: List<Advert>?)

        fun setListBoxes(boxes : ArrayList<Box>?)

        fun initSurvey(surveys : String?)
    }

}
