/*
 * Presenter between a product view and a Retrofit service built by ApiController; it loads a
 * product's detail, a place's categories and paged product lists, and saves a payment cart. Each
 * request reads the user token and client id from SessionManager; when no company is stored, the
 * client id falls back to a fixed literal. Each request returns early if the view is inactive. In
 * the callbacks the result, or an empty value or error text, goes back to the view.
 * getListProducts starts a list, and getMoreProducts follows the next value that page returned;
 * both store their call in responseCallProducts.
 */
package com.evvotec.view.products.presenters

import android.content.Context
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.models.PaymentCart
import com.evvotec.models.Product
import com.evvotec.models.ProductCategory
import com.evvotec.util.SessionManager
import com.evvotec.view.products.contracts.ListProductsContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductsPresenter(
    private val mView: ListProductsContract.View,
    private val sessionManager: SessionManager
) : ListProductsContract.Presenter {
    /**
     * Holds the latest product list or paging call; each new list or paging request replaces it,
     * and nothing in this class cancels it.
     */
    var responseCallProducts: Call<ListResponse<Product>>? = null

    init {
        // Registering in init gives the view its presenter as soon as construction finishes,
        // before any request can run.
        mView.setPresenter(this)
    }


    override fun start() {
    }

    override fun getDetailProduct(context: Context, productId: String) {
        // A missing token becomes an empty string, so the header is sent as "Token " with nothing
        // after it.
        val mToken = sessionManager.userToken ?: ""
        val placeUid = sessionManager.paymentCart.place?.uid ?: ""
        var client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        // Requests made while the view reports loading are dropped, not queued; a second tap
        // during a load sends no second call.
        if (!mView.isActive() || mView.isLoading()) {
            return
        }
        mView.setLoadingIndicator(true)
        ApiController.createService(ApiService::class.java).getDetailProduct(
            placeUid, productId, "Token $mToken", client_id
        ).enqueue(object :
            Callback<Product> {
            override fun onResponse(call: Call<Product>, response: Response<Product>) {
                // Both branches clear the indicator first, so the isLoading guard lets the next
                // request through. The non-null check makes the later !! safe.
                if (response.isSuccessful && response.body() != null) {
                    mView.setLoadingIndicator(false)
                    mView.setProduct(response.body()!!)
                } else {
                    mView.setLoadingIndicator(false)
                    mView.setError("No se pudo traer el detalle del producto")
                }
            }

            override fun onFailure(call: Call<Product>, t: Throwable) {
                mView.setLoadingIndicator(false)
                mView.setError("No se pudo traer el detalle del producto")
            }
        })
    }

    override fun getListProductCategories(
        context: Context,
        placeUid: String,
        filters: Map<String, String>
    ) {
        val mToken = sessionManager.userToken ?: ""
        var client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        // Only activity is checked and the indicator is never set, so categories can load
        // alongside a product request without being blocked by it.
        if (!mView.isActive()) {
            return
        }
        ApiController.createService(ApiService::class.java)
            .getProductsCategories(placeUid, "Token $mToken", client_id)
            .enqueue(object : Callback<List<ProductCategory>> {
                override fun onResponse(
                    call: Call<List<ProductCategory>>,
                    response: Response<List<ProductCategory>>
                ) {
                    // The view may have closed while the request was in flight, so activity is
                    // checked again here.
                    if (!mView.isActive()) {
                        return
                    }
                    if (response.isSuccessful && response.body() != null) {
                        mView.setListCategories(response.body() ?: ArrayList<ProductCategory>())
                    } else {
                        // Errors and failures both give an empty list, so the view cannot tell a
                        // failed load from a place with no categories.
                        mView.setListCategories(ArrayList<ProductCategory>())
                    }
                }

                override fun onFailure(call: Call<List<ProductCategory>>, t: Throwable) {
                    if (!mView.isActive()) {
                        return
                    }
                    mView.setListCategories(ArrayList<ProductCategory>())
                }

            })
    }

    override fun getListProducts(
        context: Context,
        placeUid: String,
        filters: Map<String, String>
    ) {
        val mToken = sessionManager.userToken ?: ""
        var client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        if (!mView.isActive() || mView.isLoading()) {
            return
        }
        mView.setLoadingIndicator(true)
        // The filters map is passed through to getProducts as given.
        responseCallProducts = ApiController.createService(ApiService::class.java).getProducts(
            placeUid, "Token $mToken", client_id, filters
        )
        responseCallProducts?.enqueue(object : Callback<ListResponse<Product>> {
            override fun onResponse(
                call: Call<ListResponse<Product>>,
                response: Response<ListResponse<Product>>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    mView.setLoadingIndicator(false)
                    // Null results become an empty list, and next is passed on as returned.
                    mView.setListProducts(response.body()?.results ?: listOf(), response.body()?.next)
                } else {
                    mView.setLoadingIndicator(false)
                    // A failed load sends an empty list with a null next.
                    mView.setListProducts(ArrayList<Product>(), null)
                }
            }

            override fun onFailure(call: Call<ListResponse<Product>>, t: Throwable) {
                mView.setLoadingIndicator(false)
                mView.setListProducts(ArrayList<Product>(), null)
            }
        })
    }

    override fun getMoreProducts(
        context: Context,
        next: String
    ) {
        sessionManager.userToken
        var client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        if (!mView.isActive() || mView.isLoading()) {
            return
        }
        mView.setLoadingIndicator(true)
        // The paging request carries only the next value from the previous page and the client id;
        // no token argument is passed.
        responseCallProducts = ApiController.createService(ApiService::class.java).getMoreProducts(
            next, client_id
        )
        responseCallProducts?.enqueue(object : Callback<ListResponse<Product>> {
            override fun onResponse(
                call: Call<ListResponse<Product>>,
                response: Response<ListResponse<Product>>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    mView.setLoadingIndicator(false)
                    // The result has the same shape as the first page, so the view receives both
                    // through setListProducts.
                    mView.setListProducts(response.body()?.results ?: ArrayList(), response.body()?.next)
                } else {
                    mView.setLoadingIndicator(false)
                    mView.setListProducts(ArrayList<Product>(), null)
                }
            }

            override fun onFailure(call: Call<ListResponse<Product>>, t: Throwable) {
                mView.setLoadingIndicator(false)
                mView.setListProducts(ArrayList<Product>(), null)
            }
        })
    }

    override fun saveProducts(
        context: Context,
        paymentCart: PaymentCart
    ) {
        val mToken = sessionManager.userToken ?: ""
        var client_id = sessionManager.company?.client_id ?: "YOUR_CLIENT_ID"
        if (!mView.isActive() || mView.isLoading()) {
            return
        }
        mView.setLoadingIndicator(true)
        // Only paymentCart.paymentCartRequest is sent, together with the client id and token
        // header.
        ApiController.createService(ApiService::class.java).savePaymentCart(
            client_id, "Token $mToken", paymentCart.paymentCartRequest
        ).enqueue(object : Callback<PaymentCart> {
            override fun onResponse(
                call: Call<PaymentCart>,
                response: Response<PaymentCart>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    mView.setLoadingIndicator(false)
                    // successSave gets the cart that was passed in, not the response body; the
                    // body is only checked for presence.
                    mView.successSave(paymentCart)
                } else {
                    mView.setLoadingIndicator(false)
                    mView.setError("No se ha podido guardar la información")
                }
            }

            override fun onFailure(call: Call<PaymentCart>, t: Throwable) {
                mView.setLoadingIndicator(false)
                // A transport failure shows a different message from a non-success response.
                mView.setError("No se ha podido traer la información solicitada")
            }
        })
    }

}
