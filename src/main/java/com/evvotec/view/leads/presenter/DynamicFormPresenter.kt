/*
 * Gathers the answers of a dynamic form into a JSON object and sends them as a lead for an offer,
 * then reports the outcome to a view. The presenter registers itself with the view when it is
 * built. It reads the user token, the default benefit program uid and the company client id from
 * the session. It fires the request only when the view says it is not already loading. Both
 * callbacks check that the view is still active before they touch it.
 */
package com.evvotec.view.leads.presenter

import android.content.Context
import com.evvotec.data.asynchttp.RequestProgramPromotions
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.FieldForm_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.leads.contracts.DynamicFormContract
import org.json.JSONException
import org.json.JSONObject

class DynamicFormPresenter(
    private var mView: DynamicFormContract.View,
    private val sessionManager: SessionManager
) : DynamicFormContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun activeLeads(
        context: Context,
        id_offer: String,
        fields: java.util.ArrayList<FieldForm_DTO>?
    ) {
        // Missing session values become empty strings, so the request is still sent with blank
        // credentials.
        val userToken = sessionManager.userToken ?: ""
        val benefitProgram = sessionManager.defaultBenefitProgram
        val clientID: String = sessionManager.company?.client_id ?: ""
        val uid = benefitProgram?.uid ?: ""
        val params = JSONObject()
        var i = 0
        // Each field's parameter becomes a JSON key and its text becomes the value. A later field
        // with the same parameter overwrites an earlier one. Null entries, and entries whose put
        // throws JSONException, are skipped.
        if (fields != null) {
            while (i < fields.size) {
                try {
                    val dto = fields[i]
                    if (dto != null) {
                        params.put(dto.parameter, dto.textField)
                    }
                } catch (e: JSONException) {
                }
                i++
            }
        }

        // While a send is in flight the loading flag is on, so a second call returns without
        // sending anything.
        if (!mView.isLoading()) {
            mView.setLoadingIndicator(true)
            RequestProgramPromotions.sendLead(
                context,
                userToken,
                params,
                uid,
                id_offer,
                clientID,
                object : ResponseVoid() {
                    override fun successObject(code: Int) {
                        // A response that arrives after the view is gone is dropped, and the
                        // loading indicator is left unchanged.
                        if (!mView.isActive()) {
                            return
                        }
                        mView.setLoadingIndicator(false)
                        mView.successActiveLeads()
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (!mView.isActive()) {
                            return
                        }
                        mView.setLoadingIndicator(false)
                        mView.setError(error)
                    }
                })
        }
    }
}
