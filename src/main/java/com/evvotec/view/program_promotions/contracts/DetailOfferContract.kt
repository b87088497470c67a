/*
 * Defines the contract for the offer detail screen: the presenter loads an offer, loads its
 * related offers and activates a code. It reports back through the view's setters, which keep
 * separate loading flags for the offer list and the coupon.
 */
package com.evvotec.view.program_promotions.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Offer_DTO
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList

interface DetailOfferContract {

    /**
     * Calls such as setLoadingIndicator, setError, isActive and setPresenter, which the presenter
     * uses, come from BaseView.
     */
    interface View : BaseView<DetailOfferContract.Presenter> {
        
        fun setProgramPromotion(corporateOffer: ProgramPromotion)

        fun setRelatedProgramPromotions(programPromotions: List<ProgramPromotionList>)

        fun setLoadingOffers(load: Boolean)
        
        fun setBenefit(corporateOffer: Offer_DTO)

        fun setErrorCode(error: String)

        fun loadingCoupon(load: Boolean)

    }

    interface Presenter : BasePresenter {

        fun getProgramPromotion(context: Context, offerId: String)

        fun getRelatedOffers(context: Context, programPromotionId: String)
        
        fun activateCode(context: Context, offerId: String)
    }
}
