/*
 * Loads lists of places for the view, either for a company or for a promotion, pages through
 * further results using a next link, and fetches a payment cart, reporting every result back
 * through ListPlacesContract.View. Each request reads the user token and client id from
 * SessionManager. It then checks that the view is active and not already loading, and shows a
 * loader or loading indicator. Each callback hides the loader, passes the results with the
 * next-page link, and clears the indicator. Because isLoading is the only guard against
 * overlapping requests, each call that sets it must also make sure a callback resets it.
 */
package com.evvotec.view.places.presenters

import android.content.Context

import com.evvotec.base.*
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestPlaces
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponsePlaces
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.util.SessionManager
import com.evvotec.view.places.contracts.ListPlacesContract

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListPlacesPresenter(private val mView: ListPlacesContract.View,
                          private val sessionManager: SessionManager) : ListPlacesContract.Presenter {

    /**
     * The presenter registers itself with the view on construction, so the view can call back into
     * it as soon as this object exists.
     */
    init {
        mView.setPresenter(this)
    }

    override fun getListPlaces(context: Context, promotionUid: String, company: Boolean, filters: Map<String, String>, companyUid: String) {
        // A missing token or client id becomes an empty string, so the request is still sent
        // instead of being skipped.
        val token = sessionManager.userToken ?: ""
        val clientId = sessionManager.company?.client_id ?: ""

        // Multisite apps use the currently selected company, others the default one
        var uid = companyUid
        if(sessionManager.app?.isMultisite == true)
            // If no company is currently selected, the companyUid argument is kept.
            uid = sessionManager.currentlyCompanyUid ?: uid
        else
            uid = "WpJGY9"

        // The company flag chooses the company listing; otherwise places are listed for
        // promotionUid.
        if (company) {
            // Nothing happens, and no error is shown, when uid is empty, the view is inactive or a
            // load is already running.
            if (mView.isActive && !mView.isLoading && uid.isNotEmpty()) {
                // The filters are copied so the caller's map stays unchanged. The area and company
                // keys overwrite any entries with the same names, e.g. {q=x} becomes {q=x,
                // area=<area uid>, company=uid}.
                val filtersComplete: MutableMap<String, String> = filters.toMutableMap()
                if(sessionManager.userBederr?.area?.uid != null)
                    filtersComplete["area"] = sessionManager.userBederr!!.area!!.uid!!
                filtersComplete["company"] = uid

                mView.showLoaderPlaces()
                RequestPlaces.getCompanyPlaces(context, token, clientId, filtersComplete, object : ResponseObject<ListResponse<Place>>() {
                    override fun failureObject(code: Int, error: String) {
                        // On failure the list is cleared with a null next link, which also makes
                        // later getMorePlaces calls do nothing.
                        mView.hideLoaderPlaces()
                        mView.setListPlaces(arrayListOf(), null)
                        mView.setError(error)
                        mView.setLoadingIndicator(false)
                    }

                    override fun successObject(code: Int, listResponse: ListResponse<Place>) {
                        mView.hideLoaderPlaces()
                        // A null results list becomes an empty one, and next is handed on so the
                        // view can ask for the following page.
                        mView.setListPlaces(listResponse.results ?: arrayListOf(), listResponse.next)
                        mView.setLoadingIndicator(false)
                    }
                })

                // The view is marked as loading only after the request has been handed off, and
                // isLoading then blocks repeat calls until a callback resets it.
                mView.setLoadingIndicator(true)
            }
        } else {
            if (mView.isActive && !mView.isLoading && promotionUid.isNotEmpty()) {
                mView.showLoaderPlaces()
                RequestPlaces.getPlacesByPromotion(context, token, clientId, promotionUid, object : ResponseObject<ListResponsePlaces>() {
                    override fun failureObject(code: Int, error: String) {
                        mView.hideLoaderPlaces()
                        mView.setListPlaces(arrayListOf(), null)
                        mView.setError(error)
                        mView.setLoadingIndicator(false)
                    }

                    override fun successObject(code: Int, response: ListResponsePlaces) {
                        mView.hideLoaderPlaces()
                        mView.setListPlaces(response.results ?: arrayListOf(), response.next)
                        mView.setLoadingIndicator(false)
                    }
                })
                mView.setLoadingIndicator(true)
            }
        }
    }

    override fun getMorePlaces(context: Context, next: String?) {
        val token = sessionManager.userToken ?: ""
        val clientId = sessionManager.company?.client_id ?: ""

        // A null next means there is no further page, so the call is ignored.
        if (mView.isActive && !mView.isLoading && next != null) {
            mView.showLoaderPlaces()
            RequestPlaces.getMorePlaces(context, next, token, clientId, object : ResponseObject<ListResponse<Place>>() {
                override fun failureObject(code: Int, error: String) {
                    // Callbacks check isActive again because the view may have gone away while the
                    // request was running.
                    if (mView.isActive) {
                        mView.setListPlaces(arrayListOf(), null)
                        mView.setError(error)
                        mView.hideLoaderPlaces()
                    }
                }

                override fun successObject(code: Int, response: ListResponse<Place>) {
                    if (mView.isActive) {
                        mView.hideLoaderPlaces()
                        mView.setListPlaces(response.results ?: arrayListOf(), response.next)
                        mView.setLoadingIndicator(false)
                    }
                }
            })
        }
    }

    override fun getPaymentCart(context: Context, placeUid: String, filters: Map<String, String>) {
        val token = sessionManager.userToken ?: ""
        val clientId = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"

        if (mView.isActive && !mView.isLoading) {
            mView.setLoadingIndicator(true)

            val service = ApiController.createService(ApiService::class.java)
            // This call uses Retrofit directly instead of RequestPlaces, and the token is sent
            // with "Token " prefixed.
            val call: Call<PaymentCart> = service.getPaymentCartProducts(clientId, "Token $token", filters)

            call.enqueue(object: Callback<PaymentCart> {
                override fun onFailure(call: Call<PaymentCart>, t: Throwable) {
                    mView.setLoadingIndicator(false)
                    // A network failure shows a fixed message and never calls setPaymentCart.
                    mView.setError("No se ha podido traer la información solicitada")
                }

                override fun onResponse(call: Call<PaymentCart>, response: Response<PaymentCart>) {
                    // A bad status or an empty body gives an empty PaymentCart instead of an
                    // error, so the view always gets a cart once any HTTP response arrives.
                    if(response.isSuccessful && response.body() != null) {
                        mView.setLoadingIndicator(false)
                        mView.setPaymentCart(response.body() ?: PaymentCart(arrayListOf()))
                    } else {
                        mView.setLoadingIndicator(false)
                        mView.setPaymentCart(PaymentCart(arrayListOf()))
                    }
                }
            })
        }
    }

    /**
     * Nothing happens on start; loading begins only when the view calls the fetch methods.
     */
    override fun start() {

    }

}
