/*
 * Sends transfer-related requests to the server on behalf of a TransferContract.View and reports
 * the outcome back through it. Each call reads the user token and the company client id from the
 * session, starts the request and then shows the view's loading indicator. The ResponseVoid
 * callbacks hide the indicator and call successOperation or setError, but only while the view is
 * still active. The view and the presenter are linked in both directions at construction, because
 * init hands this presenter to the view.
 */
package com.evvotec.view.transfer.presenter

import android.content.Context

import com.evvotec.data.asynchttp.RequestProgramPromotions
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.util.SessionManager
import com.evvotec.view.transfer.contracts.TransferContract

class TransferPresenter(
    private val mView: TransferContract.View,
    private val sessionManager: SessionManager): TransferContract.Presenter {
    /**
     * This runs during construction, so the view holds its presenter as soon as the presenter
     * exists.
     */
    init {
        this.mView.setPresenter(this)
    }

    override fun verifyDni(context: Context, dni: String) {
        // A missing token or company is sent as an empty string instead of stopping the request.
        val token = sessionManager.getUserToken() ?: ""
        var company = sessionManager.getCompany()
        var client_id = company?.client_id ?: ""
        RequestUser.verifyDni(
            context,
            token,
            client_id,
            dni,
            object: ResponseVoid() {
                override fun successObject(code: Int) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.successOperation()
                    }
                }
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }
            }
        )
        // The indicator is shown after the request call returns, and the callbacks turn it off
        // again.
        mView.setLoadingIndicator(true)
    }

    override fun transferOffer(context: Context, document_type: String, document_number: String, email: String, first_name: String, last_name: String, offerId: String) {
        val token = sessionManager.getUserToken() ?: ""
        var company = sessionManager.getCompany()
        var client_id = company?.client_id ?: ""
        // The offer is transferred under the session's default benefit program; without one, the
        // uid is sent as an empty string.
        var benefit_program = sessionManager.getDefaultBenefitProgram()
        var benefit_id = benefit_program?.uid ?: ""
        // LinkedHashMap keeps insertion order, so the fields go out as document_type,
        // document_number, first_name, last_name, email, whatever the order of the method's
        // parameters.
        val params: MutableMap<String, String> = LinkedHashMap()
        params.put("document_type", document_type)
        params.put("document_number", document_number)
        params.put("first_name", first_name)
        params.put("last_name", last_name)
        params.put("email", email)
        RequestProgramPromotions.transferOffer(
            context,
            token,
            client_id,
            offerId,
            benefit_id,
            params,
            object: ResponseVoid() {
                override fun successObject(code: Int) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.successOperation()
                    }
                }
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                }
            }
        )
        mView.setLoadingIndicator(true)
    }


    /**
     * Nothing is needed at start, because all the work begins from verifyDni or transferOffer.
     */
    override fun start() { }

}
