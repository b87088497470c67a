/*
 * Loads poll pages for the list view through RequestNotifications, using the session token and the
 * company client id. getPolls fetches the first page for the default benefit program, and
 * getMorePolls follows a next-page cursor. Every callback rechecks isActive before touching the
 * view, hides the loader, and hands the results to successPolls. A failure delivers an empty list
 * with a null cursor before reporting the error.
 */
package com.evvotec.view.polls.presenters

import android.content.Context

import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.data.handlers.ListResponsePolls
import com.evvotec.data.responses.ResponseObject
import com.evvotec.util.SessionManager
import com.evvotec.view.polls.contracts.ListPollsContract

class ListPollsPresenter(internal var sessionManager: SessionManager, internal var mView: ListPollsContract.View):
    ListPollsContract.Presenter {



    init {
        mView.setPresenter(this)
    }

    /**
     * Does nothing when the view is inactive, is already loading or has no cursor. This guards
     * against repeated scroll events sending the same page twice.
     */
    override fun getMorePolls(context: Context, next: String?) {

        val token = sessionManager.userToken
        val company = sessionManager.company
        val client_id = company?.client_id

        if (mView.isActive()) {

            if(!mView.isLoading() && next != null){
                mView.setLoadingIndicator(true)
                RequestNotifications.getMorePolls(context,next,token,client_id,object :ResponseObject<ListResponsePolls>(){
                    override fun failureObject(code: Int, error: String) {
                        if (mView.isActive()) {
                            mView.setLoadingIndicator(false)
                            // The null cursor clears nextPage in the view, so paging stops after a
                            // failed page.
                            mView.successPolls(mutableListOf(), null)
                            mView.setError(error)
                        }
                    }

                    override fun successObject(code: Int, list: ListResponsePolls) {
                        if (mView.isActive()) {
                            mView.setLoadingIndicator(false)
                            mView.successPolls(list.results, list.next)
                        }
                    }

                })
            }

        }
    }



    override fun getPolls(context: Context) {
        val token = sessionManager.userToken
        val benefit = sessionManager.defaultBenefitProgram
        val uid = benefit?.uid ?: ""
        // With no stored company the method returns silently. No loader is shown and no callback
        // runs.
        val company = sessionManager.company ?: return
        val client_id = company.client_id

        if (mView.isActive()) {

            // This path has no isLoading check, so a reload, such as the one after the detail
            // screen returns, always sends a request.
            mView.setLoadingIndicator(true)
            RequestNotifications.getPolls(context,token,uid,client_id,object :ResponseObject<ListResponsePolls>(){
                override fun failureObject(code: Int, error: String) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        mView.successPolls(mutableListOf(), null)
                        mView.setError(error)
                    }
                }

                override fun successObject(code: Int, list: ListResponsePolls) {
                    if (mView.isActive()) {
                        mView.setLoadingIndicator(false)
                        // Null results are handled like an empty first page with no cursor, which
                        // lets the view show its empty state.
                        list.results?.let {
                            mView.successPolls(list.results, list.next)
                        }
                            ?: mView.successPolls(mutableListOf(), null)

                    }
                }

            })

        }
    }

    override fun start() {

    }
}
