/*
 * Drives the explorer view. Each public method reads the user token and the company's client id
 * from the SessionManager, falling back to empty strings, then starts an asynchronous request and
 * reports the outcome to the view. Sections and boxes go through request helpers with
 * ResponseObject callbacks, while banners and surveys go through a Retrofit ApiService created for
 * each call. The view's isActive flag is checked before a request starts and again inside each
 * callback that touches the view, so results never reach an inactive view. Most failures reach the
 * view as empty lists.
 */
package com.evvotec.view.explore_program.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestBoxes
import com.evvotec.data.asynchttp.RequestSections
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.Section
import com.evvotec.models.SimpleSatisfactionSurvey
import com.evvotec.util.SessionManager
import com.evvotec.view.explore_program.contracts.ExplorerContract

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExplorePresenter(internal var sessionManager: SessionManager,
                        internal var mView: ExplorerContract.View)
    : ExplorerContract.Presenter {

    /**
     * Registers itself on the view during construction, so the view holds its presenter as soon as
     * this object exists.
     */
    init { mView.setPresenter(this) }

    override fun start() {}

    /**
     * Shows the entities loader, and on either outcome hides it again. A failure also sets an
     * empty section list before passing the error text to setError, so the view still gets a list.
     */
    override fun getSections(context: Context, benefitProgram: BenefitProgram) {
        // A missing token or company becomes an empty string, and the request is still sent with
        // it.
        val token       : String    = sessionManager.userToken?: ""
        val benefitUUID : String    = benefitProgram.uid
        val clientId    : String    = sessionManager.company?.client_id?: ""

        // While the view is inactive, nothing is sent and no loader is shown.
        if(mView.isActive) {
            mView.showLoaderEntities()
            RequestSections.getSections(context, token, benefitUUID, clientId, object : ResponseObject<ArrayList<Section>>() {

                override fun failureObject(code: Int, error: String) {
                    if(mView.isActive) {
                        mView.hideLoaderEntities()
                        mView.setListSections(arrayListOf())
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int, list: ArrayList<Section>) {
                    if(mView.isActive) {
                        mView.hideLoaderEntities()
                        mView.setListSections(list)
                    }
                }
            })
        }
    }

    /**
     * Always asks for IMAGE ads, and the tag picks the extra filter. For example, tag
     * "uncategorized" adds uncategorized=True, tag "news" adds section=news, and a null or empty
     * tag adds nothing, leaving only type=IMAGE.
     */
    override fun getBanners(context: Context, benefitProgram: String, tag: String?) {
        val token       : String        = sessionManager.userToken?: ""
        val clientId    : String        = sessionManager.company?.client_id?: ""
        val benefitUUID : String        = benefitProgram

        if(mView.isActive) {
            mView.showLoaderEntities()
            val apiService : ApiService = ApiController.createService(ApiService::class.java)
            val params  : MutableMap<String, String> = mutableMapOf(Pair("type", "IMAGE"))
            if(!tag.isNullOrEmpty() && tag == "uncategorized")
                params["uncategorized"] = "True"
            else if(!tag.isNullOrEmpty())
                params["section"]       = tag?: ""
            // The token is sent as "Token <value>", together with the client id, the program
            // identifier and the query map.
            apiService.getAds(clientId, "Token $token", benefitUUID, params).enqueue(object : Callback<List<Advert>> {

                override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                    if(mView.isActive) {
                        mView.hideLoaderEntities()
                        mView.initBanners(arrayListOf())
                    }
                }

                // A non-2xx status or a null body is handled like a network failure: the loader is
                // hidden and an empty banner list is shown.
                override fun onResponse(call: Call<List<Advert>>, response: Response<List<Advert>>) {
                    if(response.isSuccessful && response.body() != null) {
                        if(mView.isActive) {
                            mView.hideLoaderEntities()
                            mView.initBanners(response.body())
                        }
                    }else {
                        if(mView.isActive) {
                            mView.hideLoaderEntities()
                            mView.initBanners(arrayListOf())
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the same query as getBanners with tag "uncategorized", which is type=IMAGE plus
     * uncategorized=True. Its callbacks pass the banner list to the view, or an empty list on any
     * failure.
     */
    override fun getBannersUncategorized(context: Context, benefitProgram: String) {
        val token   : String    = sessionManager.userToken?: ""
        val client_id   : String    = sessionManager.company?.client_id?: ""

        if(mView.isActive) {
            mView.showLoaderEntities()
            val apiService : ApiService = ApiController.createService(ApiService::class.java)
            val params  : MutableMap<String, String> = mutableMapOf(Pair("type", "IMAGE"), Pair("uncategorized", "True"))
            apiService.getAds(client_id, "Token $token", benefitProgram, params).enqueue(object : Callback<List<Advert>> {

                override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                    if(mView.isActive) {
                        mView.initBanners(arrayListOf())
                    }
                }

                override fun onResponse(call: Call<List<Advert>>, response: Response<List<Advert>>) {
                    if(response.isSuccessful && response.body() != null) {
                        if(mView.isActive) {
                            mView.initBanners(response.body())
                        }
                    }else {
                        if(mView.isActive) {
                            mView.initBanners(arrayListOf())
                        }
                    }
                }
            })
        }
    }

    /**
     * Uses the view's general loading indicator instead of the entities loader. Either outcome
     * passes a list to setListBoxes, an empty one on failure, and the error code and text are not
     * forwarded.
     */
    override fun getBoxes(context: Context, benefitProgram: BenefitProgram) {
        val token   : String    = sessionManager.userToken?: ""
        val uuid    : String    = benefitProgram.uid
        val clientId    : String    = sessionManager.company?.client_id?: ""

        if(mView.isActive) {
            mView.setLoadingIndicator(true)
            RequestBoxes.getBoxes(context, token, uuid, clientId, object : ResponseObject<ArrayList<Box>>() {

                override fun failureObject(code: Int, error: String) {
                    if(mView.isActive) {
                        mView.setListBoxes(arrayListOf())
                    }
                }

                override fun successObject(code: Int, list: ArrayList<Box>) {
                    if(mView.isActive){
                        mView.setListBoxes(list)
                    }
                }
            })
        }
    }

    /**
     * Joins the uid of every returned survey into one comma-separated string. For example, uids a
     * and b give "a,b", and no results give "". A failed call or an unsuccessful response leaves
     * the view untouched.
     */
    override fun getSatisfactionSurveys(context: Context, benefitProgram: BenefitProgram) {
        val token    : String    = sessionManager.userToken?: ""
        val clientId : String    = sessionManager.company?.client_id?: ""

        if(mView.isActive) {
            val apiService : ApiService = ApiController.createService(ApiService::class.java)
            apiService.getSatisfactionSurveys(clientId, "Token $token", benefitProgram.uid)
                .enqueue(object : Callback<ListResponse<SimpleSatisfactionSurvey>> {
                    override fun onFailure(call: Call<ListResponse<SimpleSatisfactionSurvey>>, t: Throwable) {

                    }

                    override fun onResponse(call: Call<ListResponse<SimpleSatisfactionSurvey>>, response: Response<ListResponse<SimpleSatisfactionSurvey>>) {
                        if(response.isSuccessful && response.body() != null){
                            if(mView.isActive){
                                // A comma is added only after ids already holds something, so the
                                // string has no leading or trailing separator. A null results list
                                // also produces an empty string.
                                var ids = ""
                                response.body()?.results?.forEach {
                                    if(ids.isNotEmpty()) ids+=","
                                    ids += it.uid
                                }

                                mView.initSurvey(ids)
                            }
                        }
                    }
                })

        }
    }

}
