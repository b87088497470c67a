/*
 * Extends the explorer's presenter and view pairing with paged program promotions. Besides
 * sections, banners, boxes and surveys, the presenter asks for promotions filtered by optional
 * strings and a featured flag, and fetches further pages from a next value. The view switches a
 * single promotions loader with a Boolean and receives each page together with its next value.
 */
package com.evvotec.view.explore_program.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section

interface ExplorerProgramPromotionContract {

    interface Presenter : BasePresenter {

        fun getSections(context: Context, benefitProgram: BenefitProgram)

        fun getBanners(context: Context, benefitProgram: String, tag: String? = null)

        fun getBannersUncategorizing(context: Context, benefitProgram: String)

        fun getBoxes(context: Context, benefitProgram: BenefitProgram)

        fun getSatisfactionSurveys(context: Context, benefitProgram: BenefitProgram)

        /**
         * Every filter except is_featured may be null.
         */
        fun getProgramPromotions(context: Context, sections : String?, categories : String?,
                                 services : String?, localities : String?, search : String?, ordering : String?, is_featured : Boolean)

        fun getMoreProgramPromotions(context: Context, next: String)
    }

    interface View : BaseView<Presenter> {

        fun showLoaderProgramPromotions(visible : Boolean)

        fun setListSections(sections : ArrayList<Section>?)

        fun initBanners(adverts: List<Advert>?)

        fun setListBoxes(boxes : ArrayList<Box>?)

        fun initSurvey(surveys : String?)

        /**
         * next comes with each page, and it has the same type as the argument
         * getMoreProgramPromotions takes.
         */
        fun setListProgramPromotions(programPromotions: ArrayList<ProgramPromotionList>?, next : String?)
    }

}
