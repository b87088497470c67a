/*
 * Presenter that connects a raffle view to the area and raffle request helpers, taking the user
 * token, client id and benefit program uid for each call from the session. getAreas gathers the
 * areas of the fetched countries and caches them on the session's country, so later calls answer
 * from memory. getRaffle loads one raffle's detail, and inscriptionRaffle submits an entry with
 * optional fields. Every callback checks that the view is still active before touching it, and
 * both raffle calls are skipped while the view reports it is already loading.
 */
package com.evvotec.view.raffles.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.asynchttp.RequestAreas
import com.evvotec.data.asynchttp.RequestRaffles
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Area
import com.evvotec.models.Country
import com.evvotec.models.Message
import com.evvotec.models.RaffleDetail
import com.evvotec.util.SessionManager
import com.evvotec.view.raffles.contracts.RaffleContract

import java.util.ArrayList
import java.util.LinkedHashMap

class RafflePresenter(private val mView: RaffleContract.View,
                      private val sessionManager: SessionManager) : RaffleContract.Presenter {

    /**
     * Registering with the view at construction lets the view call the presenter as soon as it
     * exists.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {
    }


    override fun getAreas(context: Context) {
        // A missing token becomes an empty string rather than stopping the call, so the request is
        // still sent.
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        // sessionManager.country works as the cache: null means areas have not been stored yet, so
        // they are fetched; otherwise the stored areas are returned at once.
        if (sessionManager.country == null) {
            if (mView.isActive) {
                RequestAreas.getCountries(context, userToken, client_id, object : ResponseObject<ArrayList<Country>>(){
                    override fun successObject(code: Int, data: ArrayList<Country>) {
                        val areas = ArrayList<Area>()
                        // Areas of all returned countries are merged into one list, and a country
                        // with null areas adds nothing; countries with 2 and 3 areas give a list
                        // of 5.
                        for(c in data){
                            areas.addAll(c.areas ?: emptyList())
                        }

                        // The merged list is stored on mainCountry, not on any fetched country; if
                        // mainCountry is null, country stays null and the next call fetches again.
                        val country = sessionManager.mainCountry
                        country?.areas = areas
                        sessionManager.country = country
                        if(mView.isActive){
                            mView.setAreas(areas)
                        }
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive) {
                            // On failure the view gets an empty list, the same as having no areas,
                            // and nothing is cached.
                            mView.setAreas(ArrayList())
                        }
                    }
                })
            }
        }else {
            if (mView.isActive) {
                mView.setAreas(sessionManager.country?.areas ?: emptyList())
            }
        }
    }


    override fun getRaffle(context: Context, idRaffle: String, promotionId: String) {
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: ""
        val benefitProgramUid = sessionManager.defaultBenefitProgram?.uid ?: ""
        // The view's isLoading flag keeps a second request from starting while one is running.
        if (!mView.isLoading) {
            mView.setLoadingIndicator(true)
            RequestRaffles.getRaffle(context, userToken, program = benefitProgramUid, promotionId = promotionId, raffleId = idRaffle, clientId = client_id , responseObject =  object : ResponseObject<RaffleDetail>(){
                override fun successObject(code: Int, data: RaffleDetail) {
                    if (mView.isActive) {
                        mView.setLoadingIndicator(false)
                        mView.showRaffle(data)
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

    override fun inscriptionRaffle(context: Context, idRaffle: String, promotionId: String, code: String?, area: String?, mobile_number: String?) {
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: ""
        val benefitProgramUid = sessionManager.defaultBenefitProgram?.uid ?: ""
        if (!mView.isLoading) {
            // The LinkedHashMap keeps the order code, area, mobile_number, and null or empty
            // arguments are left out; passing only an area sends a one-entry map.
            val data = LinkedHashMap<String, String>()
            if(!code.isNullOrEmpty()){
                data["code"] = code
            }

            if(!area.isNullOrEmpty()){
                data["area"] = area
            }

            if(!mobile_number.isNullOrEmpty()){
                data["mobile_number"] = mobile_number
            }
            mView.showLoaderSending(true)
            RequestRaffles.sendRaffleCode(context, userToken, benefitProgramUid, promotionId, idRaffle, client_id, data,
                object: ResponseObject<Message>(){
                override fun successObject(code: Int, data: Message) {
                    if (mView.isActive) {
                        mView.showLoaderSending(false)
                        // Only the image of the returned message is passed on to the view.
                        mView.successRegisterRaffle(data.image)
                    }
                }
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.showLoaderSending(false)
                        mView.errorRegisterRaffle(error)
                    }
                }
            })
        }
    }
}
