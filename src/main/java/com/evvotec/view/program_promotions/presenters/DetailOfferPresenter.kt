/*
 * Loads a program promotion and its related promotions, and activates a code for an offer. Each
 * call reads the user token, client id and default program id from the session afresh. Each
 * request turns on its own loading flag in the view before the call and turns it off in both
 * callbacks. Callbacks touch the view only while it is still active, so a response that arrives
 * after the screen has closed is dropped. A successful activation leads straight into a fresh load
 * of the offer, so the screen shows the offer as it now stands.
 */
package com.evvotec.view.program_promotions.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestProgramPromotions
import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.ProgramPromotion
import com.evvotec.util.SessionManager
import com.evvotec.view.program_promotions.contracts.DetailOfferContract

class DetailOfferPresenter(private val mView: DetailOfferContract.View,
                           private val sessionManager: SessionManager) : DetailOfferContract.Presenter {

    init {
        // Registers itself with the view at construction, so the view has its presenter as soon as
        // this object exists.
        mView.setPresenter(this)
    }

    override fun start() {
    }

    override fun getProgramPromotion(context: Context, offerId: String) {

        // Missing session values fall back to empty strings, so the request is still sent rather
        // than skipped.
        val token: String = sessionManager.getUserToken() ?: ""

        val clientId = sessionManager.getCompany()?.getClient_id() ?: ""

        val programId = sessionManager.getDefaultBenefitProgram()?.uid ?: ""

        mView.setLoadingIndicator(true)

        RequestProgramPromotions.getProgramPromotion(context, token, programId, offerId, clientId, object : ResponseObject<ProgramPromotion>() {

            override fun successObject(code: Int, offer: ProgramPromotion) {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false)
                    mView.setProgramPromotion(offer)
                }
            }

            override fun failureObject(code: Int, error: String) {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false)
                    mView.setError(error)
                }
            }
        })

    }

    override fun getRelatedOffers(context: Context, programPromotionId: String) {

        val token: String = sessionManager.getUserToken() ?: ""

        val clientId = sessionManager.getCompany()?.getClient_id() ?: ""

        val programId = sessionManager.getDefaultBenefitProgram()?.uid ?: ""

        mView.setLoadingOffers(true)

        RequestProgramPromotions.getRelatedProgramPromotions(
                context, token, programId, clientId, programPromotionId, object : ResponseObject<ListResponseProgramPromotions>() {

            override fun successObject(code: Int, listProgramPromotions: ListResponseProgramPromotions) {
                if (mView.isActive()) {
                    mView.setLoadingOffers(false)
                    // A null results list is passed on as an empty list, so the view always gets a
                    // list.
                    mView.setRelatedProgramPromotions(listProgramPromotions.results ?: arrayListOf())
                }
            }

            // A failed related-offers request only hides that spinner; no error reaches the view.
            override fun failureObject(code: Int, error: String) {
                if (mView.isActive()) {
                    mView.setLoadingOffers(false)
                }
            }
        })
    }

    override fun activateCode(context: Context, offerId: String) {
        // Unlike the offer load, activation sends no program id.
        val token: String = sessionManager.getUserToken() ?: ""

        val clientId = sessionManager.getCompany()?.getClient_id() ?: ""

        mView.loadingCoupon(true)

        RequestProgramPromotions.getCode(context, token, offerId,
                clientId, object : ResponseVoid() {

            override fun successObject(code: Int) {
                if (mView.isActive()) {
                    mView.loadingCoupon(false)
                    // Reloads the offer after activation. This call turns on the general loading
                    // indicator, which is separate from the coupon flag that was just cleared.
                    getProgramPromotion(context, offerId)
                }
            }

            override fun failureObject(code: Int, error: String) {
                if (mView.isActive()) {
                    mView.loadingCoupon(false)
                    mView.setErrorCode(error)
                }
            }
        })
    }
}
