package com.evvotec.view.points.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.RecyclerViewScrollListener
import com.evvotec.models.Offer_DTO
import com.evvotec.models.Point
import com.evvotec.util.SessionManager
import com.evvotec.view.points.adapters.PointsAdapter
import com.evvotec.view.points.contracts.PointsContract
import com.evvotec.view.points.presenters.ListPointsPresenter

import java.util.ArrayList

class ListPointsFragment : BaseFragment(), PointsContract.View {
    companion object {
        /**
         * Fragment factory method
         */
        fun newInstance(): ListPointsFragment {
            return ListPointsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    internal var adapter: PointsAdapter? = null
    private var isLoadingView = false
    internal var offer: Offer_DTO? = null
    internal var mPresenter: PointsContract.Presenter? = null
    internal var sessionManager:SessionManager? = null
    private var next:String? = null

    private var  byCompany = false

    /**
     * Inflated view from [inflater]
     * @param inflater layout xml inflater
     * @param container parent view
     * @param savedInstanceState state saved, if any
     * @return view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_points, container, false)
    }

    /**
     * Init fragment
     *
     * @param view inflated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mPresenter == null) {
            mPresenter = ListPointsPresenter(SessionManager(activity as Context), this)
        }

        initView()
        mPresenter?.getPoints(activity as Context)
    }


    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity as Context)
        view!!.findViewById<RecyclerView>(R.id.rv_points).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = PointsAdapter(arrayListOf()).apply { items = arrayListOf() }

        view!!.findViewById<RecyclerView>(R.id.rv_points).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rv_points).addOnScrollListener(object:RecyclerViewScrollListener(){
            override fun onScrollUp() {
            }

            override fun onScrollDown() {
            }

            override fun onLoadMore() {
                if(! isLoading()){
                    next?.let {
                        mPresenter?.getMorePoints(activity as Context, it)
                    }
                }

            }

        })
    }



    /**
     * Appends the received points and keeps the next page reference
     * @param points points to append
     * @param next next page reference, if any
     */
    override fun setPoints(points: ArrayList<Point>, next: String?) {
        adapter?.additems(points)
        this.next = next
    }
    /**
     * Show some message error, necesary to implement from BaseView
     * @param msg message error
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    /**
     * Set presenter, neccesary to implement from BaseView
     * @param presenter presenter to set
     */
    override fun setPresenter(presenter: PointsContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Validate if fragment view is active, neccesary to implement from BaseView
     * @return boolean
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    /**
     * Validate if is loading data return true
     */
    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if(visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    /**
     * Show loading data
     */
    override fun showLoad() {
        view!!.findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility= View.VISIBLE
        isLoadingView = true
    }

    /**
     * Hide loading data
     */
    override fun hideLoad() {
        view!!.findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility= View.GONE
        isLoadingView = false
    }


}
