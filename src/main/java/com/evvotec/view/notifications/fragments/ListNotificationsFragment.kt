/*
 * Shows a paged list of notifications with the first pending poll above it, filling two lists from
 * presenter callbacks. onViewCreated builds the views in initView before asking the presenter for
 * notifications and polls, because setListNotification and setListPolls write into adapters that
 * initView creates. Two scroll listeners share the next cursor and the isLoading flag to decide
 * when to request the next notification page. Tapping a notification marks it seen and opens its
 * detail. Returning from a poll screen clears the poll list and fetches it again.
 */
package com.evvotec.view.notifications.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Notification
import com.evvotec.models.Polls
import com.evvotec.util.getDateFormatNormal
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.notifications.activities.NotificationDetailActivity
import com.evvotec.view.notifications.adapters.NotificationMixedAdapter
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.NotificationMixedEntity
import com.evvotec.view.notifications.adapters.data_helpers.PollsMixedEntity
import com.evvotec.view.notifications.contracts.ListNotificationsContract
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.polls.activities.ListPollsActivity

import java.util.ArrayList
import java.util.Date

/**
 * Implements the contract's View so the presenter can push data and loading state, and
 * OnSuccessClickObject so a tapped notification reaches onClickObject.
 */
class ListNotificationsFragment : BaseFragment(), ListNotificationsContract.View,
    OnSuccessClickObject<Notification> {


    /**
     * Stays null until setPresenter runs; every use goes through ?. so calls made before then do
     * nothing.
     */
    internal var mPresenter: ListNotificationsContract.Presenter? = null
    /**
     * Shared by rv_notifications and both scroll listeners, which read item counts and visible
     * positions from it.
     */
    internal var layoutManager: LinearLayoutManager? = null
    /**
     * True between showLoad and hideLoad; both scroll listeners skip a page request while it is
     * set, so one page is not requested twice.
     */
    internal var isLoading: Boolean = false
    /**
     * Paging cursor saved by setListNotification; null until the first page arrives, and a null
     * value stops the RecyclerView listener from requesting more.
     */
    private var next: String? = null
    /**
     * Both adapters are created in initView; a presenter callback that arrives before initView
     * would hit an uninitialised property.
     */
    lateinit var notificationAdapter: NotificationMixedAdapter
    lateinit var pollsAdapter: NotificationMixedAdapter
    lateinit var sessionManager: SessionManager
    /**
     * Request codes that tell onActivityResult which poll screen returned.
     */
    val REQUEST_POLL = 5622
    val REQUEST_POLL_LIST = 5621


    /**
     * Changes views owned by the host activity; tv_city, tv_name, cl_toolbar and cardView must
     * exist there because a plain as cast fails on null, while the fab and cl_place use as? and
     * are skipped when absent.
     */
    private fun renderToolbar() {
        val tvCity = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as TextView
        val tvName = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as TextView
        val toolbar = activity?.findViewById<View>(com.repsol.repsolyou.R.id.cl_toolbar) as ConstraintLayout
        val cardView = activity?.findViewById<View>(R.id.cardView) as CardView
        tvCity.visibility = View.INVISIBLE
        tvName.text = "Notificaciones"
        cardView.visibility = View.INVISIBLE
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton)?.hide()
        (activity?.findViewById<View>(R.id.cl_place) as? ConstraintLayout)?.visibility = View.GONE
    }

    /**
     * Sets seen_at to the current date and passes the rebuilt entity to adapter.update, so the row
     * can redraw as read before the detail opens; a null uid, title or object type is sent as an
     * empty string.
     */
    override fun onClickObject(dto: Notification) {
        dto.seen_at = getDateFormatNormal(Date())
        val entity = NotificationMixedEntity(NotificacionListItem.NOTIFICATION_ITEM, dto)
        notificationAdapter.update(entity)
        val i = Intent(requireActivity(), NotificationDetailActivity::class.java)
        i.putExtra("notification_uid", dto.uid ?: "")
        i.putExtra("title", dto.title ?: "")
        i.putExtra("by_push", false)
        i.putExtra("notification_type", dto.`object`?.type ?: "")
        activity?.startActivity(i)
    }


    /**
     * Pages when the outer NestedScrollView reaches its bottom. With a last child 3000 px tall in
     * a 1000 px view, loading starts once scrollY is at least 2000 and still increasing. It also
     * rejects a cursor that is empty or holds the text "null".
     */
    fun addScrollListenerNasted() {
        requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollview)
            .setOnScrollChangeListener(androidx.core.widget.NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

                val totalItemCount = layoutManager?.itemCount

                if (v.getChildAt(v.childCount - 1) != null) {
                    if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                        if (next != null) {
                            if (totalItemCount != 0 && next != "null" && !next.isNullOrEmpty() && !isLoading) {
                                mPresenter?.getMoreNotification(requireActivity(), next!!)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Needs the fragment's view to exist, because requireView throws otherwise; onViewCreated
     * calls it first.
     */
    override fun initView() {
        super.initView()
        // Only asks for a presenter when none is set; onViewCreated repeats this check after
        // initView returns.
        if (mPresenter == null) {
            PresenterUtils.setListNotificationPresenter(activity, this)
        }
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_notifications)
            .layoutManager = layoutManager

        // Only NOTIFICATION_ITEM rows with a non-null entity reach onClickObject; any other row
        // type is ignored.
        notificationAdapter = NotificationMixedAdapter(mutableListOf()) {
            if (it.type == NotificacionListItem.NOTIFICATION_ITEM) {
                val entity: NotificationMixedEntity = (it as NotificationMixedEntity)
                if (entity.entity != null)
                    onClickObject(entity.entity!!)
            }
        }
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_notifications).adapter =
            notificationAdapter
        // Second pager for when the RecyclerView itself scrolls. With 5 children shown, the first
        // visible at index 15 and 20 items in total, 5 + 15 >= 20 requests the page behind next.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_notifications)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Upward scrolls (dy <= 0) never trigger loading.
                    if (dy > 0) //check for scroll down
                    {
                        val visibleItemCount = layoutManager?.childCount ?: 0
                        val totalItemCount = layoutManager?.itemCount ?: 0
                        val pastVisibleItems = layoutManager?.findFirstVisibleItemPosition() ?: 0

                        if (!isLoading()) {
                            if (next != null) {
                                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                                    mPresenter?.getMoreNotification(
                                        requireActivity(),
                                        next!!
                                    )

                                }
                            }
                        }
                    }
                }
            })

        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_polls).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // A tapped poll is serialised with Gson into the "poll" extra and opened for result with
        // REQUEST_POLL, so onActivityResult can refresh the polls afterwards.
        pollsAdapter = NotificationMixedAdapter(mutableListOf()) {
            if (it.type == NotificacionListItem.POLL_ITEM) {
                val entity: PollsMixedEntity = (it as PollsMixedEntity)
                if (entity.entity != null) {
                    val i = Intent(requireActivity(), DetailPollActivity::class.java)
                    i.putExtra("poll", Gson().toJson(entity.entity!!))
                    startActivityForResult(i, REQUEST_POLL)
                }
            }
        }

        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_polls).adapter =
            pollsAdapter
        // Attached last, once both adapters and the layout manager it reads are in place.
        addScrollListenerNasted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(requireActivity())
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_explore_notifications, container, false)
    }

    /**
     * Returns the field that showLoad and hideLoad set.
     */
    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun hideLoad() {
        isLoading = false
    }

    override fun showLoad() {
        isLoading = true
    }


    companion object {

        /**
         * Creates the fragment with an empty arguments bundle; it reads no arguments.
         */
        fun newInstance(): ListNotificationsFragment {

            val args = Bundle()

            val fragment = ListNotificationsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * initView runs before the presenter requests so the adapters exist when results arrive; the
     * toolbar is adjusted last, after the fragment's own views are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireActivity())
        initView()

        if (mPresenter == null) {
            PresenterUtils.setListNotificationPresenter(activity, this)
        }
        mPresenter?.getListNotification(requireActivity())
        mPresenter?.getListPolls(requireActivity())
        renderToolbar()

    }

    override fun setError(msg: String) {
        (activity as? BaseActivity)?.showMessageError(msg)
    }

    /**
     * Reports whether the fragment is still attached to its activity.
     */
    override fun isActive(): Boolean = isAdded

    /**
     * Appends the page, then sets the empty placeholder. On the first page (stored cursor still
     * null) ll_empty is shown only if the page is empty and hidden otherwise. On later pages it is
     * shown only when the stored cursor is an empty string and the page is empty, and never
     * hidden. The new cursor is stored last, so these checks see the previous one.
     */
    override fun setListNotification(notifications: ArrayList<Notification>, next: String?) {
        // With an empty list the range is 0..-1, so the loop does not run.
        for (i in 0..(notifications.size - 1)) {
            notificationAdapter.add(
                NotificationMixedEntity(
                    NotificacionListItem.NOTIFICATION_ITEM,
                    notifications[i]
                )
            )
        }
        // On a first call with 0 items, this.next is still null, so ll_empty becomes visible.
        if (this.next == null) {
            if (notifications.isEmpty())
                requireView().findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
            else requireView().findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.GONE
        } else {
            if (this.next!!.isEmpty() && notifications.isEmpty())
                requireView().findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
        }
        this.next = next
    }

    /**
     * Only polls[0] is shown. The rest are counted in tv_more_polls: with 3 polls it reports 2
     * more and links to ListPollsActivity. An empty list hides the whole poll section and the
     * notifications title.
     */
    override fun setListPolls(polls: ArrayList<Polls>) {
        if (polls.size == 0) {
            requireView().findViewById<TextView>(R.id.tv_more_polls).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_polls).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_polls).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_notifications).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_polls).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_notifications).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_polls).visibility = View.VISIBLE
            if (polls.size > 1) {
                requireView().findViewById<TextView>(R.id.tv_more_polls).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_more_polls).text =
                    "Tienes ${polls.size - 1} encuesta(s) más sin resolver"
                requireView().findViewById<TextView>(R.id.tv_more_polls).setOnClickListener {
                    this.startActivityForResult(
                        Intent(activity, ListPollsActivity::class.java),
                        REQUEST_POLL_LIST
                    )
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_more_polls).visibility = View.GONE
            }
            // addFirst puts the poll at the top; onActivityResult clears the adapter before
            // fetching again, so a refresh shows a single poll.
            pollsAdapter.addFirst(
                PollsMixedEntity(
                    NotificacionListItem.POLL_ITEM,
                    polls[0]
                )
            )
        }
    }

    /**
     * Only flips isLoading through showLoad or hideLoad; no view changes here.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible)
            showLoad()
        else
            hideLoad()
    }


    override fun setPresenter(presenter: ListNotificationsContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Hides the empty placeholder while loading so it does not show under the loader.
     */
    override fun showLoaderNotification() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.GONE
        setLoadingIndicator(true)
    }

    override fun hideLoaderNotification() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
        setLoadingIndicator(false)
    }

    /**
     * A REQUEST_POLL return refreshes only on RESULT_OK, but a REQUEST_POLL_LIST return refreshes
     * whatever the result. Both hide the poll section and clear the adapter, so setListPolls shows
     * it again only if polls remain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity: Activity? = getActivity()
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_POLL) {
            requireView().findViewById<TextView>(R.id.tv_more_polls)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_polls)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_polls)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_notifications)?.visibility =
                View.GONE
            pollsAdapter.clear()
            mPresenter?.getListPolls(requireActivity())
        }
        if (requestCode == REQUEST_POLL_LIST) {
            requireView().findViewById<TextView>(R.id.tv_more_polls)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_polls)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_polls)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title_notifications)?.visibility =
                View.GONE
            pollsAdapter.clear()
            mPresenter?.getListPolls(requireActivity())
        }
    }

    /**
     * Hides the host's floating action button on every resume, not just on the first display
     * handled by renderToolbar.
     */
    override fun onResume() {
        super.onResume()
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton)?.hide()
    }
}
