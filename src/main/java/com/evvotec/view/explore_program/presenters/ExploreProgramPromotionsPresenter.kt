/*
 * Loads the data for an explore-program screen (promotions with paging, boxes, sections, image
 * banners and satisfaction survey ids) and pushes each result into the view. Every call reads the
 * user token and the company client id from SessionManager. Every call starts only when the view
 * is active, and every callback that touches the view checks isActive again, since a reply can
 * arrive after the screen has gone. The two promotion calls are also skipped while the view
 * reports it is loading. Failures mostly turn into empty lists; only promotions and sections also
 * report the error text.
 */
package com.evvotec.view.explore_program.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestBoxes
import com.evvotec.data.asynchttp.RequestProgramPromotions
import com.evvotec.data.asynchttp.RequestSections
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.models.SimpleSatisfactionSurvey
import com.evvotec.util.SessionManager
import com.evvotec.view.explore_program.contracts.ExplorerProgramPromotionContract

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExploreProgramPromotionsPresenter(internal var sessionManager: SessionManager,
                                        internal var mView: ExplorerProgramPromotionContract.View) : ExplorerProgramPromotionContract.Presenter {

    /**
     * Registers this presenter with the view during construction, so the view must already accept
     * setPresenter by the time this object is built.
     */
    init {
        this.mView.setPresenter(this)
    }

    /**
     * Does nothing; loading starts only when the view calls one of the get methods below.
     */
    override fun start() {}

    /**
     * Builds a query map holding only the filters that were given, so null and "" both mean no
     * filter. For example, sections="3,5", search="" and is_featured=false produce just
     * {sections=3,5}. When is_featured is false the key is left out, rather than sent as a false
     * value.
     */
    override fun getProgramPromotions(context: Context,
                                      sections: String?,
                                      categories: String?,
                                      services: String?,
                                      localities: String?,
                                      search: String?,
                                      ordering: String?,
                                      is_featured: Boolean) {

        // A missing token becomes an empty string, and the request is still sent.
        val userToken = sessionManager.userToken ?: ""

        val benefitProgram = sessionManager.defaultBenefitProgram

        // If there is no default benefit program, or no company, an empty string is sent in place
        // of the id.
        val benefitProgramUid = benefitProgram?.uid ?: ""
        val companyId = sessionManager.company?.client_id ?: ""

        val params = mutableMapOf<String, String>()

        if (!sections.isNullOrEmpty()) {
            params["sections"] = sections
        }
        if (!categories.isNullOrEmpty()) {
            params["categories"] = categories
        }
        if (!services.isNullOrEmpty()) {
            params["services"] = services
        }
        if (!localities.isNullOrEmpty()) {
            params["localities"] = localities
        }
        if (!search.isNullOrEmpty()) {
            params["search"] = search
        }
        if (!ordering.isNullOrEmpty()) {
            params["ordering"] = ordering
        }
        if (is_featured) {
            params["is_featured"] = "True"
        }
        // If the view is inactive or already loading, the call returns without a request and
        // without any callback. The caller is not told that nothing happened.
        if (mView.isActive && !mView.isLoading) {
            mView.showLoaderProgramPromotions(true)
            RequestProgramPromotions.getProgramPromotions(context, params, userToken, benefitProgramUid, companyId, object : ResponseObject<ListResponse<ProgramPromotionList>>() {
                override fun successObject(code: Int, list: ListResponse<ProgramPromotionList>) {

                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        // Passes the page's results and its next value to the view; the view can
                        // later hand that next value to getMoreProgramPromotions.
                        mView.setListProgramPromotions(list.results, list.next)
                    }
                }

                override fun failureObject(code: Int, error: String) {

                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        // On failure the list is replaced with an empty one and next is null, and
                        // then the error text is shown.
                        mView.setListProgramPromotions(arrayListOf(), null)
                        mView.setError(error)
                    }
                }
            })
        }
    }

    /**
     * Requests the following page from the next value of an earlier response. No filter map or
     * benefit program uid is built here, so next is the only paging input. It uses the same
     * isLoading guard and loader as the first page.
     */
    override fun getMoreProgramPromotions(context: Context, next: String) {

        val userToken = sessionManager.userToken ?: ""

        val benefitProgram = sessionManager.defaultBenefitProgram
        val companyId = sessionManager.company?.client_id ?: ""

        if (mView.isActive && !mView.isLoading) {
            mView.showLoaderProgramPromotions(true)
            // The reply type is ListResponseProgramPromotions here, not the
            // ListResponse<ProgramPromotionList> used for the first page, but the view is fed the
            // same way.
            RequestProgramPromotions.getMoreProgramPromotions(context, next, userToken, companyId, object : ResponseObject<ListResponseProgramPromotions>() {
                override fun successObject(code: Int, list: ListResponseProgramPromotions) {
                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        mView.setListProgramPromotions(list.results, list.next)
                    }
                }

                override fun failureObject(code: Int, error: String) {

                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        mView.setListProgramPromotions(arrayListOf(), null)
                        mView.setError(error)
                    }
                }
            })
        }
    }

    /**
     * Boxes are not gated on isLoading, and they use setLoadingIndicator instead of the promotions
     * loader.
     */
    override fun getBoxes(context: Context, benefitProgram: BenefitProgram) {

        val userToken = sessionManager.userToken ?: ""
        val benefitProgramUid = benefitProgram.uid

        val companyId = sessionManager.company?.client_id ?: ""

        if (mView.isActive) {
            mView.setLoadingIndicator(true)
            RequestBoxes.getBoxes(context, userToken, benefitProgramUid, companyId, object : ResponseObject<ArrayList<Box>>() {

                override fun successObject(code: Int, list: ArrayList<Box>) {
                    if (mView.isActive) {
                        mView.setListBoxes(list)
                    }
                }

                // The failure is silent: the view gets an empty box list and no error message.
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive) {
                        mView.setListBoxes(arrayListOf())
                    }
                }
            })
        }
    }

    /**
     * Sections share the promotions loader, so this call shows and hides the same indicator as
     * getProgramPromotions. It does not check isLoading first.
     */
    override fun getSections(context: Context, benefitProgram: BenefitProgram) {

        val userToken = sessionManager.userToken ?: ""
        val benefitProgramUid = benefitProgram.uid

        val companyId = sessionManager.company?.client_id ?: ""
        if (mView.isActive) {
            mView.showLoaderProgramPromotions(true)
            RequestSections.getSections(context, userToken, benefitProgramUid, companyId, object : ResponseObject<ArrayList<Section>>() {
                override fun successObject(code: Int, list: ArrayList<Section>) {
                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        mView.setListSections(list)
                    }
                }

                override fun failureObject(code: Int, error: String) {

                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        mView.setListSections(arrayListOf<Section>())
                        mView.setError(error)
                    }
                }
            })
        }
    }

    /**
     * Fetches IMAGE adverts for the given benefit program, with the section filter taken from tag.
     */
    override fun getBanners(context: Context, benefitProgram: String, tag: String?) {
        val userToken = sessionManager.userToken
        val companyId = sessionManager.company?.client_id ?: ""
        if (mView.isActive) {
            val mApiService = ApiController.createService(ApiService::class.java)

            val params = mutableMapOf<String, String>()
            params["type"] = "IMAGE"

            // Chooses the filter from tag. With tag="7" the params are {type=IMAGE, section=7}.
            // With tag="uncategorized" they are {type=IMAGE, uncategorized=True}. With a null or
            // empty tag only the type is sent. The nullable equals on the second branch returns
            // false for null, so that branch is never taken for null.
            when {
                !tag.isNullOrEmpty() && tag != "uncategorized" -> params["section"] = tag!!
                tag.equals("uncategorized") -> params["uncategorized"] = "True"
            }

            // Retrofit enqueue runs the call asynchronously; the Authorization value uses the
            // "Token <token>" form.
            mApiService.getAds(companyId, "Token $userToken", benefitProgram, params).enqueue(object : Callback<List<Advert>> {
                override fun onResponse(call: Call<List<Advert>>, response: Response<List<Advert>>) {
                    // A non-2xx status and a missing body both lead to an empty banner list, and
                    // no error is shown.
                    if (response.isSuccessful && response.body() != null) {
                        if (mView.isActive) {
                            mView.initBanners(response.body()!!)
                        }
                    } else {
                        if (mView.isActive) {
                            mView.initBanners(arrayListOf())
                        }
                    }
                }

                override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                    if (mView.isActive) {
                        mView.initBanners(arrayListOf())
                    }
                }
            })
        }
    }

    /**
     * Does the same request as getBanners with tag "uncategorized". It also shows and hides the
     * promotions loader, and it falls back to an empty token.
     */
    override fun getBannersUncategorizing(context: Context, benefitProgram: String) {
        val userToken = sessionManager.userToken ?: ""

        val companyId = sessionManager.company?.client_id ?: ""

        if (mView.isActive) {
            mView.showLoaderProgramPromotions(true)
            val mApiService = ApiController.createService(ApiService::class.java)

            val params = mutableMapOf<String, String>()
            params["type"] = "IMAGE"
            params["uncategorized"] = "True"

            mApiService.getAds(companyId, "Token $userToken", benefitProgram, params).enqueue(object : Callback<List<Advert>> {
                override fun onResponse(call: Call<List<Advert>>, response: Response<List<Advert>>) {
                    // The loader is hidden before the response is checked, so it clears on success
                    // and on HTTP errors alike. onFailure clears it as well.
                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                    }
                    if (response.isSuccessful && response.body() != null) {
                        if (mView.isActive) {
                            mView.initBanners(response.body()!!)
                        }
                    } else {
                        if (mView.isActive) {
                            mView.initBanners(arrayListOf())
                        }
                    }
                }

                override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                    if (mView.isActive) {
                        mView.showLoaderProgramPromotions(false)
                        mView.initBanners(arrayListOf())
                    }
                }
            })
        }
    }

    /**
     * Fetches the survey list for the program and reduces it to one comma-separated string of
     * uids.
     */
    override fun getSatisfactionSurveys(context: Context, benefitProgram: BenefitProgram) {
        val userToken = sessionManager.userToken ?: ""
        val companyId = sessionManager.company?.client_id ?: ""
        if (mView.isActive) {
            val mApiService = ApiController.createService(ApiService::class.java)
            mApiService.getSatisfactionSurveys(companyId, "Token $userToken", benefitProgram.uid).enqueue(object : Callback<ListResponse<SimpleSatisfactionSurvey>> {
                override fun onResponse(call: Call<ListResponse<SimpleSatisfactionSurvey>>, response: Response<ListResponse<SimpleSatisfactionSurvey>>) {
                    // The isActive check is part of the success condition, so an inactive view
                    // gets nothing even on success.
                    if (response.isSuccessful && response.body() != null && mView.isActive) {
                        var string = ""
                        // The uids are joined with commas and no trailing separator: a, b, c gives
                        // "a,b,c". Null or empty results give "", and that empty string is still
                        // passed to initSurvey.
                        response.body()?.results?.let {
                            for (surveyUuid in it) {
                                string += if (string.isNotEmpty()) {
                                    ",${surveyUuid.uid}"
                                } else {
                                    "${surveyUuid.uid}"
                                }
                            }
                        }
                        mView.initSurvey(string)
                    }
                }

                // Network failures are ignored. initSurvey is not called, so the view keeps
                // whatever survey state it had.
                override fun onFailure(call: Call<ListResponse<SimpleSatisfactionSurvey>>, t: Throwable) {}

            })
        }
    }
}
