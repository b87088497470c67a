/*
 * Sends QR-driven requests for offer validation, points validation and program enrollment, and
 * reports progress and results back to the bound view. Each method reads the token and client id
 * from the session manager, using empty strings when they are absent, then calls a static request
 * helper with a ResponseVoid callback. The view's loading flag is the shared guard: a call made
 * while a request is in flight is dropped. Each callback clears the flag only if the view is still
 * active.
 */
package com.evvotec.view.qr.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestBenefitPrograms
import com.evvotec.data.asynchttp.RequestProgramPromotions
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.Offer_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.qr.contracts.QRValidateContract

class ScanQrCodePresenter(private val mView : QRValidateContract.View, private val sessionManager: SessionManager) : QRValidateContract.Presenter {


    init {
        // Binding here gives the view its presenter as soon as this object is built, so the view
        // can call back without a separate setup step.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun validateCode( context: Context, offer_dto: Offer_DTO?, id_local:String?) {

        val token = (sessionManager.getUserToken()?:"")
        val client_id = sessionManager.getCompany()?.client_id ?: ""

        // A missing user yields an empty document number, which is still sent rather than stopping
        // the request.
        val document_number = sessionManager.getUserBederr()?.document_number?:""

        // If a request is already loading, the call returns silently; nothing is queued or
        // retried.
        if (!mView.isLoading) {

            mView.setLoadingIndicator(true)

            RequestProgramPromotions.validateOffer(context, token, client_id, offer_dto?.uid?:"", id_local?:"", document_number, object : ResponseVoid() {
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        // The view is refreshed with the same offer object that was passed in, not
                        // one returned by the server, and is not refreshed at all when that offer
                        // was null.
                        if(offer_dto!=null)
                            mView.refreshOffer(offer_dto)
                    }
                }
            })
        }
    }

    override fun validateCodePoints( context: Context, code: String?) {

        val token = (sessionManager.getUserToken()?:"")
        val client_id = sessionManager.getCompany()?.client_id ?: ""

        if (!mView.isLoading) {

            mView.setLoadingIndicator(true)

            RequestBenefitPrograms.validatePoints(context, token, client_id, code?:"", object : ResponseVoid() {

                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.requestSuccess( "Se han validado correctamente tus puntos")
                    }
                }
            })
        }
    }

    override fun addProgram(context: Context, idProgram: String){
        val token = (sessionManager.getUserToken()?:"")
        // Falls back to a default client id when no company is stored
        val client_id = sessionManager.getCompany()?.client_id ?: "YOUR_CLIENT_ID"

        // Unlike the two validation methods, this one also skips the request when the view is
        // inactive, so no loading state is set on a detached view.
        if (mView.isActive && !mView.isLoading) {
            mView.setLoadingIndicator(true)

            RequestBenefitPrograms.addBenefitProgram(context, token, client_id, idProgram, object: ResponseVoid(){
                override fun successObject(code: Int) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)

                        mView.requestSuccess(
                                "Se ha agregado correctamente su nuevo programa"
                        )
                    }
                }

                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }
            })
        }
    }
}
