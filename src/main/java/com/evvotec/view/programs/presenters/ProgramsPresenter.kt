/*
 * Drives a benefit-programs screen by fetching program lists and acting on single programs, then
 * handing the results to the view contract. Each request method reads the token, client id and
 * sometimes the user's area from SessionManager, and starts work only while the view is active and
 * not already loading. It then turns on a loader, sends an asynchronous request, and in the
 * callback turns the loader off and passes data or an error message to the view. List pages come
 * from the Retrofit ApiService and are followed through the next URL, while add, detail and delete
 * go through RequestBenefitPrograms.
 */
package com.evvotec.view.programs.presenters

import android.content.Context

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestBenefitPrograms
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.SessionManager
import com.evvotec.view.programs.contracts.ProgramsContract

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both collaborators are held for the presenter's lifetime, and every request method depends on
 * the session being filled in before it is called.
 */
class ProgramsPresenter(mView: ProgramsContract.View, sessionManager: SessionManager) : ProgramsContract.Presenter {

    private val mView: ProgramsContract.View = mView

    private val sessionManager: SessionManager = sessionManager

    init {
        // The presenter registers itself with its own view during construction, so the view can
        // call it as soon as this object exists.
        this.mView.setPresenter(this)

    }

    override fun start() {

    }

    override fun getPrograms(context: Context, myPrograms: Boolean) {

        // A missing token becomes "", so the header below is sent as "Token " with nothing after
        // it. A missing company uses the fixed fallback string as the client id, and a missing
        // area becomes "".
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        val uidArea = sessionManager.userBederr?.area?.uid ?: ""

        if (mView.isActive()) {
            // A call made while the view reports it is loading is dropped, not queued. A second
            // tap during a request therefore does nothing.
            if (!mView.isLoading()) {
                mView.setLoadingIndicator(active = true)

                // When myPrograms is false, nothing is requested and the loading indicator is left
                // untouched.
                if (myPrograms) {
                    // "added" is always "true" here, and "area" is sent even when it is the empty
                    // fallback. getAllPrograms handles this differently and leaves out empty
                    // values.
                    ApiController.createService(ApiService::class.java).getPrograms(client_id, "Token " + userToken, mapOf("added" to "true","area" to uidArea)).enqueue(object : Callback<ListResponse<BenefitProgramResume>> {
                        override fun onResponse(call: Call<ListResponse<BenefitProgramResume>>, response: Response<ListResponse<BenefitProgramResume>>) {
                            try {
                                if (response.isSuccessful && response.body() != null) {
                                    if (mView.isActive()) {
                                        mView.setLoadingIndicator(active = false)
                                        // The results go to the view together with the next page
                                        // URL, which getMorePrograms later takes as its next
                                        // argument. A body without results is shown as an empty
                                        // list.
                                        mView.setPrograms(response.body()?.results ?: ArrayList(), response.body()?.next)
                                    }

                                } else {
                                    if(mView.isActive()){
                                        mView.setLoadingIndicator(active = false)
                                        // On an HTTP error the list is first cleared with a null
                                        // next URL, then the message built by customErrorUser from
                                        // the status code and raw error bytes is shown.
                                        mView.setPrograms(ArrayList(),null)
                                        mView.setError(customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                                    }
                                }

                            } catch (e: JSONException) {

                                // A JSONException from the response handling ends the load with a
                                // generic message instead of crashing the callback.
                                mView.setLoadingIndicator(active = false)
                                mView.setError("Disculpe las molestias algo ha salido mal")

                            }
                        }

                        // Network or conversion failures keep the current list and only show a
                        // connectivity message.
                        override fun onFailure(call: Call<ListResponse<BenefitProgramResume>>, t: Throwable) {
                            if (mView.isActive()) {
                                mView.setLoadingIndicator(active = false)
                                mView.setError("Algo salió mal, revise su conexión a internet")
                            }
                        }
                    })
                }

            }

        }

    }

    override fun getAllPrograms(context: Context, search: String) {

        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        val uidArea = sessionManager.userBederr?.area?.uid ?: ""

        if (mView.isActive()) {
            if (!mView.isLoading()) {
                // The query map only gets keys whose values are non-empty. For example, search ""
                // with area "a1" sends only area=a1, and a blank search with no area sends no
                // filters.
                val apiService = ApiController.createService(ApiService::class.java)
                val queryParams = mutableMapOf<String, String>()
                if (search.isNotEmpty()){ queryParams.put("search",search)}
                if(uidArea.isNotEmpty()){ queryParams.put("area",uidArea)}
                // The previous search call, if it has already been executed, is cancelled so that
                // its late response cannot replace the newer results. Retrofit reports a cancelled
                // call through onFailure, which the check below filters out.
                if (responseCallPrograms!=null && responseCallPrograms?.isExecuted == true){ responseCallPrograms?.cancel()}
                mView.setLoadingIndicator(true)
                // The call is stored before it is enqueued, so the next search can find and cancel
                // it.
                responseCallPrograms = apiService.getPrograms(client_id, "Token " + userToken,queryParams)

                responseCallPrograms?.enqueue(object : Callback<ListResponse<BenefitProgramResume>> {
                    override fun onResponse(call: Call<ListResponse<BenefitProgramResume>>, response: Response<ListResponse<BenefitProgramResume>>) {
                        if (mView.isActive()) {
                            try {

                                if (response.isSuccessful && response.body() != null) {

                                    mView.setLoadingIndicator(active = false)
                                    // Search results go to setAllPrograms, which keeps them apart
                                    // from the user's own list that setPrograms fills.
                                    mView.setAllPrograms(response.body()?.results ?: ArrayList(), response.body()?.next)

                                } else {
                                    mView.setLoadingIndicator(active = false)
                                    // The single-argument form is used on errors, so no next URL
                                    // is passed here.
                                    mView.setAllPrograms(ArrayList())
                                    mView.setError(customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                                }
                            } catch (e: JSONException) {
                                mView.setLoadingIndicator(active = false)
                                mView.setError("Disculpe las molestias algo ha salido mal")
                            }

                        }
                    }

                    override fun onFailure(call: Call<ListResponse<BenefitProgramResume>>, t: Throwable) {
                        // Cancelled searches are ignored
                        if (!call.isCanceled && mView.isActive()) {
                            mView.setLoadingIndicator(active = false)
                            mView.setError("Algo salió mal, revise su conexión a internet")
                        }
                    }
                })
            }

        }

    }

    /**
     * This holds only the latest search call from getAllPrograms. The paging and single-program
     * requests are never stored, so they cannot be cancelled.
     */
    var responseCallPrograms: Call<ListResponse<BenefitProgramResume>>?=null


    /**
     * Loads the page at the next URL returned by an earlier list response and appends it through
     * setPrograms. No area or filters are added here, because the URL already carries the original
     * query.
     */
    override fun getMorePrograms(context: Context, next: String) {

        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive()) {
            if (!mView.isLoading()) {

                mView.setLoadingIndicator(active = true)

                // The token here is inserted with a string template, which gives the same "Token
                // <value>" header as the concatenation used in the other methods.
                ApiController.createService(ApiService::class.java).getMorePrograms(next, client_id, "Token $userToken").enqueue(object : Callback<ListResponse<BenefitProgramResume>> {
                    override fun onResponse(call: Call<ListResponse<BenefitProgramResume>>, response: Response<ListResponse<BenefitProgramResume>>) {
                        if (response.isSuccessful && response.body() != null) {
                            mView.setLoadingIndicator(active = false)
                            mView.setPrograms(response.body()?.results ?: ArrayList(), response.body()?.next)
                        } else {
                            mView.setLoadingIndicator(active = false)
                            // Paging errors are not shown to the user. The view gets an empty page
                            // with a null next URL, and no error message.
                            mView.setPrograms(ArrayList(), null)
                        }
                    }

                    override fun onFailure(call: Call<ListResponse<BenefitProgramResume>>, t: Throwable) {
                        mView.setLoadingIndicator(active = false)
                        // A failed page request is handled the same way as an HTTP error: an empty
                        // page with a null next URL.
                        mView.setPrograms(ArrayList(), null)
                    }
                })
            }

        }

    }


    /**
     * Uses the same paging endpoint as getMorePrograms, but feeds setAllPrograms and reports
     * errors the way getAllPrograms does. This call is not stored, so a new search does not cancel
     * it.
     */
    override fun getMoreAllPrograms(context: Context, next: String) {
        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive()) {
            if (!mView.isLoading()) {

                mView.setLoadingIndicator(active = true)

                ApiController.createService(ApiService::class.java).getMorePrograms(next, client_id, "Token $userToken").enqueue(object : Callback<ListResponse<BenefitProgramResume>> {
                    override fun onResponse(call: Call<ListResponse<BenefitProgramResume>>, response: Response<ListResponse<BenefitProgramResume>>) {
                        if (mView.isActive()) {
                            try {

                                if (response.isSuccessful && response.body() != null) {

                                    mView.setLoadingIndicator(active = false)
                                    mView.setAllPrograms(response.body()?.results ?: ArrayList(), response.body()?.next)

                                } else {
                                    mView.setLoadingIndicator(active = false)
                                    mView.setAllPrograms(ArrayList())
                                    mView.setError(customErrorUser(context, response.code(), response.errorBody()?.bytes()))
                                }
                            } catch (e: JSONException) {
                                mView.setLoadingIndicator(active = false)
                                mView.setError("Disculpe las molestias algo ha salido mal")
                            }

                        }
                    }

                    override fun onFailure(call: Call<ListResponse<BenefitProgramResume>>, t: Throwable) {
                        mView.setLoadingIndicator(active = false)
                        mView.setError("Algo salió mal, revise su conexión a internet")
                    }
                })
            }

        }

    }

    override fun addProgram(context: Context, idProgram: String) {

        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"


        if (mView.isActive()) {
            if (!mView.isLoading()) {
                // The single-program actions use generalLoader instead of setLoadingIndicator.
                // They are still skipped while isLoading is true.
                mView.generalLoader(true)
                RequestBenefitPrograms.addBenefitProgram(context, userToken, client_id, idProgram, object : ResponseVoid() {
                    override fun successObject(code: Int) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            // The id is passed back on success so the view can update that
                            // program, because the response itself carries no data.
                            mView.addSuccessProgram(idProgram)
                        }
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            // The error text comes already formed from RequestBenefitPrograms and
                            // is shown unchanged.
                            mView.setError(error)
                        }
                    }

                })
            }

        }


    }

    override fun getProgramDetail(context: Context, idProgram: String) {

        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive()) {
            if (!mView.isLoading()) {
                mView.generalLoader(true)
                // A successful response delivers a full BenefitProgram, as opposed to the
                // BenefitProgramResume entries used in the lists.
                RequestBenefitPrograms.getDetailBenefitProgram(context, userToken, client_id, idProgram, object : ResponseObject<BenefitProgram>() {
                    override fun successObject(code: Int, benefitProgram: BenefitProgram) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            // The detail reaches the view only if it is still active, so a closed
                            // screen does not receive it.
                            mView.programDetail(benefitProgram)
                        }
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            mView.setError(error)
                        }
                    }
                })
            }

        }

    }

    override fun deleteProgram(context: Context, idProgram: String) {

        val userToken = sessionManager.userToken ?: ""
        val client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"


        if (mView.isActive()) {
            if (!mView.isLoading()) {
                mView.generalLoader(true)
                // Follows the same pattern as addProgram: a loader, a void response, and the id
                // passed back to the view on success.
                RequestBenefitPrograms.deleteBenefitProgram(context, userToken, client_id, idProgram, object : ResponseVoid() {
                    override fun successObject(code: Int) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            // Reports which id was deleted so the view can remove that entry
                            // without reloading the list.
                            mView.deleteSuccessProgram(idProgram)
                        }
                    }

                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive()) {
                            mView.generalLoader(false)
                            // On failure the loader is turned off first, so the message is shown
                            // without a running loader behind it.
                            mView.setError(error)
                        }
                    }

                })
            }

        }

    }

}
