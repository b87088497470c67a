/*
 * Shows a paged list of redemptions for an optional program uid. On view creation it asks
 * PresenterUtils for a presenter unless mPresenter is already set, builds the RecyclerView with an
 * empty RedemptionsAdapter, and requests the first page. A scroll listener then requests further
 * pages using the next cursor saved by setListApplications. The presenter calls are safe calls, so
 * nothing is requested until setPresenter has assigned mPresenter. isLoadingView, toggled through
 * the loader methods, keeps a second page request from starting while one is running.
 */
package com.evvotec.view.redemptions.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Redemption
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.redemptions.adapters.RedemptionsAdapter
import com.evvotec.view.redemptions.contracts.RedemptionsContract
import java.util.ArrayList

class ListRedemptionsFragment : BaseFragment(), RedemptionsContract.View {
    var mPresenter: RedemptionsContract.Presenter? = null
    var isLoadingView: Boolean = false
    var layoutManager: LinearLayoutManager? = null
    var adapter: RedemptionsAdapter? = null
    /**
     * Cursor for the next page. It is null before the first results and after a page with no
     * further cursor, and the scroll listener makes no request while it is null.
     */
    private var next: String? = null
    var session_manager: SessionManager? = null
    var idProgramPromotion: String? = null

    companion object {
        /**
         * A null uid is stored as a null argument and read back as null in onCreate.
         */
        fun newInstance(idProgramPromotion: String? = null): ListRedemptionsFragment = ListRedemptionsFragment().apply {
            arguments = Bundle().apply {
                putString("programPromotion", idProgramPromotion)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        idProgramPromotion = arguments?.getString("programPromotion", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_applications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager = SessionManager(activity as Context)
        if (mPresenter == null)
            // The fragment instance can keep mPresenter when its view is recreated, so a presenter
            // is created only when none has been set.
            PresenterUtils.setListApplicationsPresenter(activity as Context, this)
        initView()
        // The first page is requested with no date and no cursor.
        mPresenter?.getListRedemptions(activity as Context, idProgramPromotion, null)
    }


    override fun initView() {
        super.initView()
        session_manager = SessionManager(activity as Context)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        view!!.findViewById<RecyclerView>(R.id.rv_applications).layoutManager = layoutManager
        view!!.findViewById<LinearLayout>(R.id.ll_balance).visibility = View.GONE
        // A new empty adapter is made on every initView, so a recreated view starts empty and is
        // refilled by the first-page request.
        adapter = RedemptionsAdapter(mutableListOf())
        view!!.findViewById<RecyclerView>(R.id.rv_applications).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rv_applications).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Request the next page once the end of the list is reached
                if (dy > 0) {
                    val visibleItemCount = layoutManager?.childCount ?: 0
                    val totalItemCount = layoutManager?.itemCount ?: 0
                    val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0

                    // visibleItemCount is the count of visible rows. For example, 5 visible
                    // rows, a first visible position of 15 and 20 items total gives 5 + 15 >= 20,
                    // which requests the next page.
                    if (!isLoading() && next != null && visibleItemCount + firstVisibleItem >= totalItemCount) {
                        mPresenter?.getMoreRedemptions(context, next)
                    }
                }
            }
        })
    }

    override fun hideLoaderApplications() {
        // The nullable cast means a layout without ll_loader_data only skips the visibility
        // change, while the loading flag is still cleared.
        val ll_loader_data = view!!.findViewById<View>(R.id.ll_loader_data) as LinearLayout?
        ll_loader_data?.visibility = View.GONE
        setLoadingIndicator(false)
    }

    override fun isActive(): Boolean {
        // Presenters can check this before touching the view, because the view is only usable
        // while the fragment is added.
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun setError(msg: String) {
        // Does nothing when the fragment is detached or its host is not a BaseActivity.
        val activity = activity as BaseActivity? ?: return
        activity.showMessageError(msg)
    }

    override fun setListApplications(redemptions: ArrayList<Redemption>?, next: String?) {
        adapter?.let { adapter ->
            if (adapter.items.size == 0 && (redemptions?.size ?: 0) == 0) {
                // Reached only when nothing is shown yet and the page is empty. next is left
                // unchanged here.
                val ll_empty = view!!.findViewById<View>(R.id.ll_empty) as ConstraintLayout?
                ll_empty?.visibility = View.VISIBLE
            } else {
                // Each item goes through additem, so every item triggers its own full adapter
                // refresh.
                val ll_empty = view!!.findViewById<View>(R.id.ll_empty) as ConstraintLayout?
                ll_empty?.visibility = View.GONE

                (redemptions ?: ArrayList()).forEach { item ->
                    adapter.additem(item);
                }
                // Stored after the items are appended. An empty page on a non-empty list still
                // lands here and overwrites the cursor.
                this.next = next
            }
        }
    }

    override fun setLoadingIndicator(visible: Boolean) {
        // Changes only the loading flag; the loader view itself is handled by the show and hide
        // loader methods.
        if (visible) showLoad() else hideLoad()
    }

    override fun showLoad() {
        isLoadingView = true
    }

    override fun hideLoad() {
        isLoadingView = false
    }

    override fun showLoaderApplications() {
        val ll_loader_data = view!!.findViewById<View>(R.id.ll_loader_data) as LinearLayout?
        ll_loader_data?.visibility = View.VISIBLE
        setLoadingIndicator(true)
    }

    override fun setPresenter(presenter: RedemptionsContract.Presenter) {
        mPresenter = presenter
    }
}
