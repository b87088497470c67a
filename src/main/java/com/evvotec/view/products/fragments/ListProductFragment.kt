/*
 * Shows a place's products in a two-column grid, pages through them with a "next" token and lets
 * the user filter by category. onCreate reads the place and subscription flag from the arguments,
 * and onViewCreated then runs initView. initView builds the adapter and presenter and requests the
 * first page and the category list; the contract's view methods then fill the grid, the category
 * label and the loaders. A shared busy flag and the next token decide whether scrolling near the
 * end asks for more. The menu item shows the session cart's size and opens the cart or
 * subscription screen for a result; on payment success that result is passed to the host, which
 * then finishes.
 */
package com.evvotec.view.products.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.PaymentCart
import com.evvotec.models.Product
import com.evvotec.models.ProductCategory
import com.evvotec.util.GridSpacingItemDecoration
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.products.activities.DetailProductActivity
import com.evvotec.view.products.adapters.ProductsAdapter
import com.evvotec.view.products.contracts.ListProductsContract
import com.evvotec.view.products.presenters.ProductsPresenter
import com.evvotec.view.shopping_cart.activities.ShoppingCartActivity
import com.evvotec.view.subscriptions.SubscriptionOptionsActivity

class ListProductFragment : BaseFragment(), ListProductsContract.View {

    /**
     * Place id from the arguments, or empty if none was given; it is sent with every product and
     * category request and passed on to the detail screen.
     */
    private var placeUid: String = ""

    private var adapter: ProductsAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var mPresenter: ListProductsContract.Presenter? = null
    /**
     * Paging token from the last response; empty means there are no more pages, and the scroll
     * listener then stops asking for more.
     */
    private var next: String = ""
    /**
     * Busy flag shared by the general loader and the data loader, so hiding either one clears it
     * for both.
     */
    private var isLoadingView: Boolean = false
    private var paymentCart: PaymentCart? = null
    /**
     * Captured in onCreateOptionsMenu and null until then; title updates made before that point
     * change nothing.
     */
    private var menu: Menu? = null
    private var isSubscription: Boolean = false
    private var sessionManager: SessionManager? = null

    /**
     * Empty until setListCategories runs; while empty, chooseCategory shows no dialog.
     */
    private var categories: List<ProductCategory> = listOf()

    companion object {

        // The argument keys must match the ones onCreate reads.
        fun newInstance(placeUid: String ,isSubscription: Boolean): ListProductFragment {
            val fragment = ListProductFragment()
            val args = Bundle()
            args.putString("placeUid", placeUid)
            args.putBoolean("isSubscription", isSubscription)
            fragment.arguments = args
            return fragment
        }
    }

    override fun generalLoader(loading: Boolean) {
        if (loading) {
            val view = this.requireView().findViewById<LinearLayout>(R.id.ll_general_loader)
            view?.visibility = View.VISIBLE
            this.isLoadingView = true
        } else {
            val view = this.requireView().findViewById<LinearLayout>(R.id.ll_general_loader)
            view?.visibility = View.GONE
            this.isLoadingView = false
        }
    }

    override fun hideLoad() {
        setLoadingIndicator(false)
    }

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity as Context)
        // The span count of 2 must match the span count given to the spacing decoration below.
        layoutManager = GridLayoutManager(this.context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            GridSpacingItemDecoration(
                2,
                16,
                true,
                0
            )
        )

        val items = ArrayList<Product>()

        // A tapped product is serialized to JSON with Gson and sent to the detail screen with the
        // place id and subscription flag.
        adapter = ProductsAdapter(items) { item ->
            with(Intent(activity as Context, DetailProductActivity::class.java)) {
                putExtra("product", Gson().toJson(item))
                putExtra("placeUid", placeUid)
                putExtra("isSubscription", isSubscription)
                startActivity(this)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // A presenter is created only if setPresenter has not already supplied one.
        mPresenter ?: run {
            val manager = SessionManager(activity as Context)
            mPresenter = ProductsPresenter(this, manager)
        }

        // First page with no category filter; the flag is sent as the strings "True" or "False".
        mPresenter?.let {
            it.getListProducts(activity as Context, placeUid, mapOf(
                    "for_subscription" to if (isSubscription) "True" else "False"))
        }

        // Placeholder text until setListCategories replaces it.
        requireView().findViewById<TextView>(R.id.tv_name_category).text = "Cargando..."

        mPresenter?.let {
            it.getListProductCategories(activity as Context, placeUid)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object: RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    // The last fully visible position, not a count. With 20 items, position 18
                    // gives 20 <= 20 and loads more, while position 17 gives 20 <= 19 and does
                    // not.
                    val visibleItemCount: Int = layoutManager?.findLastCompletelyVisibleItemPosition()
                            ?: 0
                    val totalItemCount: Int = layoutManager?.itemCount
                            ?: 0

                    // Skipped while either loader is showing, so fast scrolling during a load
                    // sends no duplicate page requests.
                    if (!isLoading()) {
                        if (next.isNotEmpty()){
                            if(totalItemCount <= visibleItemCount + 2){
                                mPresenter?.let {
                                    it.getMoreProducts(
                                            activity as Context,
                                            next
                                    )
                                }
                            }
                        }
                    }

                }
            }
        })

        requireView().findViewById<CardView>(R.id.cv_select_category).setOnClickListener {
            chooseCategory()
        }

        paymentCart = sessionManager?.paymentCart
        if (isSubscription){
            // If the options menu does not exist yet, menu is null and nothing changes; onResume
            // runs the same title update again.
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "Suscripción(${paymentCart?.products?.size ?: 0})"
            }
        } else {
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "CARRITO(${paymentCart?.products?.size ?: 0})"
            }
        }
    }

    /**
     * Checks if fragment is active
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return this.isLoadingView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the screen opened by the menu item gets here; a missing
        // "msg" or "from" becomes an empty string before the host finishes.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            activity?.let{
                with(Intent()) {
                    putExtra("msg", data?.getStringExtra("msg") ?: "")
                    putExtra("from", data?.getStringExtra("from") ?: "")
                    it.setResult(Activity.RESULT_OK, this)
                }
                it.finish()
            }
        } else {
            // Other results refresh the title from the cached paymentCart field, which is not
            // re-read from the session here.
            if (isSubscription){
                val menuItem = menu?.findItem(R.id.menu_next)
                menuItem?.let {
                    it.title = "Suscripción(${paymentCart?.products?.size ?: 0})"
                }
            } else {
                val menuItem = menu?.findItem(R.id.menu_next)
                menuItem?.let {
                    it.title = "CARRITO(${paymentCart?.products?.size ?: 0})"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeUid = arguments?.getString("placeUid", "") ?: ""
        isSubscription = arguments?.getBoolean("isSubscription", false) ?: false
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_shooping_cart, menu)
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
            }
            R.id.menu_next -> run {

                // The count is read fresh from the session; with zero products an error is shown
                // and no screen opens.
                val numItems = sessionManager?.paymentCart?.products?.size ?: 0

                if (numItems > 0) {
                    if (isSubscription) {
                        with (Intent(activity, SubscriptionOptionsActivity::class.java)) {
                            startActivityForResult(
                                this,
                                RequestMethods.PAYMENT_SUCCESS.requestCode
                            )
                        }
                    } else {
                        with (Intent(activity, ShoppingCartActivity::class.java)) {
                            startActivityForResult(
                                this,
                                RequestMethods.PAYMENT_SUCCESS.requestCode
                            )
                        }
                    }
                } else {
                    setError("No existen productos en el carrito")
                }
            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Reads the cart from the session on each resume, so products added on the detail screen
        // show in the title when the user comes back.
        val mCart = sessionManager?.paymentCart
        if (isSubscription){
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "Suscripción(${mCart?.products?.size ?: 0})"
            }
        } else {
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "CARRITO(${mCart?.products?.size ?: 0})"
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before initView runs, and initView creates it again.
        sessionManager = SessionManager(activity as Context)
        initView()
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws.
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setListCategories(categories: List<ProductCategory>) {

        // An empty category list means no filter can be chosen, so the label says all categories
        // are shown.
        if (categories.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_name_category).text = "Todas las categorias"
        } else {
            requireView().findViewById<TextView>(R.id.tv_name_category).text =
                "Escoger una categoría"
        }

        this.categories = categories

    }

    override fun setListProducts(products: List<Product>, next: String?) {

        // Checked before the new items are added, so the empty state shows only when the grid was
        // empty and this page is also empty. A null adapter gives null == 0, which is false, so
        // the empty view is hidden.
        val emptyData = this.adapter?.items?.size == 0

        if (emptyData && products.isEmpty()) {
            val view = this.requireView().findViewById<ConstraintLayout>(R.id.ll_empty)
            view?.visibility = View.VISIBLE
        } else {
            val view = this.requireView().findViewById<ConstraintLayout>(R.id.ll_empty)
            view?.visibility = View.GONE
        }

        adapter?.additems(products)
        // A null token becomes empty, which ends paging.
        this.next = (next ?: "")
        // The cart is read again from the session so the title matches the current cart.
        paymentCart = sessionManager?.paymentCart

        if (isSubscription){
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "Suscripción(${paymentCart?.products?.size ?: 0})"
            }
        } else {
            val menuItem = menu?.findItem(R.id.menu_next)
            menuItem?.let {
                it.title = "CARRITO(${paymentCart?.products?.size ?: 0})"
            }
        }
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            val view = this.requireView().findViewById<LinearLayout>(R.id.ll_loader_data)
            view?.visibility = View.VISIBLE
            this.isLoadingView = true

        } else {
            val view = this.requireView().findViewById<LinearLayout>(R.id.ll_loader_data)
            view?.visibility = View.GONE
            this.isLoadingView = false
        }
    }

    override fun setProduct(product: Product) {
    }

    override fun showLoad() {
        setLoadingIndicator(true)
    }

    override fun successSave(paymentCart: PaymentCart) {

    }

    override fun setPresenter(presenter: ListProductsContract.Presenter) {
        this.mPresenter = presenter
    }

    private fun chooseCategory(){
        // Picking a category replaces the grid with that category's first page. The list offers no
        // choice that removes the filter again.
        if(categories.isNotEmpty()){
            AlertDialog.Builder(activity)
                    .setItems(categories.map { it.name }.toTypedArray())
                    { dialog, position ->
                        requireView().findViewById<TextView>(R.id.tv_name_category).text = categories[position].name
                        val filter = mapOf(
                                "product_category" to categories[position].uid,
                                "for_subscription" to if (isSubscription) "True" else "False"
                        )
                        // Cleared before the request so setListProducts sees an empty adapter and
                        // can show the empty state for a category with no products.
                        adapter?.clear()
                        mPresenter?.getListProducts(activity as Context, placeUid, filter)
                        dialog.dismiss()
                    }.show()
        }
    }
}
