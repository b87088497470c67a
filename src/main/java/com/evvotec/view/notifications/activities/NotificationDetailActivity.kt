/*
 * Loads a notification by the uid in the launching intent and shows it by placing a detail
 * fragment that matches its type into one content frame. onCreate asks PresenterUtils to set up a
 * presenter, which arrives through setPresenter, and then requests the detail. The presenter
 * answers through the contract's view methods: setNotification chooses the fragment, showLoad and
 * hideLoad track loading, and setError opens a message dialog. Each init method reuses a fragment
 * of the expected class already in the frame, so the frame never gets a duplicate.
 */
package com.evvotec.view.notifications.activities

import android.os.Bundle

import com.google.gson.Gson
import com.repsol.repsolyou.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Notification
import com.evvotec.util.ActivityUtils
import com.evvotec.util.PresenterUtils
import com.evvotec.view.notifications.contracts.DetailNotificationContract
import com.evvotec.view.notifications.fragments.DetailMessageNotificationFragment
import com.evvotec.view.notifications.fragments.DetailYoutubeNotificationFragment
import com.evvotec.view.polls.fragments.DetailPollFragment
import com.evvotec.view.program_promotions.fragments.DetailProgramPromotionFragment

class NotificationDetailActivity : BaseActivity(), DetailNotificationContract.View {
    internal var presenter: DetailNotificationContract.Presenter? = null
    internal var fragmentDetail: DetailProgramPromotionFragment? = null
    internal var fragmentYouTube: DetailYoutubeNotificationFragment? = null
    internal var fragmentMessage: DetailMessageNotificationFragment? = null
    internal var fragmentPoll: DetailPollFragment? = null
    /**
     * Defaults to true when the launching intent has no "by_push" extra.
     */
    internal var push = true
    internal var loadingView: Boolean = false

    /**
     * Mirrors loadingView, which only showLoad and hideLoad change.
     */
    override fun isLoading(): Boolean =
        loadingView

    /**
     * Reports false once the activity has been destroyed.
     */
    override fun isActive(): Boolean =
        !isDestroyed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.evvotec.R.layout.activity_white)
        val intent = getIntent()
        // The safe cast turns a non-String extra into null, so a missing, null, empty or wrongly
        // typed uid all lead to the error message instead of a load.
        var notification_uid: String? = intent.getSerializableExtra("notification_uid") as? String
        push = intent.getBooleanExtra("by_push", true)

        if (notification_uid == null || notification_uid.isEmpty()) {
            showMessageError("No se puede cargar la notificación")
        } else {
            // The presenter field is set only through setPresenter; if that has not happened by
            // the next step, the safe call skips the request entirely.
            if (presenter == null) {
                PresenterUtils.setDetailNotificationPresenter(this, this)
            }


            presenter?.getNotificationDetail(this, notification_uid)

        }
    }

    override fun setLoadingIndicator(visible: Boolean) {}

    override fun setError(msg: String) {
        showDialogMessage("Ups", msg)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showLoad() {
        this.loadingView = true
    }

    override fun hideLoad() {
        this.loadingView = false
    }

    override fun setNotification(notification: Notification) {
        val gson = Gson()
        // Only SIMPLE passes the whole notification, serialized to JSON with Gson; the other types
        // pass just an id, and any null along the chain yields "". A null object or a type
        // matching none of the four adds no fragment, leaving the frame empty.
        if (notification.`object`?.type == Notification.SIMPLE) {
            val notification_json = gson.toJson(notification)
            initMessageNotification(notification_json, Notification.SIMPLE)
        } else if (notification.`object`?.type == Notification.PROMOTION) {
            initOfferNotification(notification.`object`?.uid ?: "")
        } else if (notification.`object`?.type == Notification.VIDEO) {
            initYouTubeNotification(notification.`object`?.video_id ?: "")
        } else if (notification.`object`?.type == Notification.POLL) {
            initPollNotification(notification.`object`?.poll?.uid ?: "")
        }
    }

    override fun setPresenter(presenter: DetailNotificationContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * findFragmentById returns whatever occupies the content frame; the safe cast gives null when
     * the frame is empty or holds another class, and only then is a new fragment created and
     * added. For example, a poll fragment restored after recreation is reused rather than added
     * twice.
     */
    fun initPollNotification(pollId: String) {
        val dialog = supportFragmentManager.findFragmentById(R.id.layout_content_frame)
        fragmentPoll = dialog as? DetailPollFragment
        if (fragmentPoll == null) {
            // The poll fragment receives null as its first argument and the poll id as its second.
            fragmentPoll = DetailPollFragment.newInstance(null, pollId)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentPoll!!, R.id.layout_content_frame)
        }
    }

    fun initOfferNotification(offer_id: String) {
        val dialog = supportFragmentManager.findFragmentById(R.id.layout_content_frame)
        fragmentDetail = dialog as? DetailProgramPromotionFragment
        if (fragmentDetail == null) {
            fragmentDetail = DetailProgramPromotionFragment.newInstance(offer_id)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentDetail!!, R.id.layout_content_frame)
        }
    }

    fun initYouTubeNotification(video: String) {
        val dialog =
            supportFragmentManager.findFragmentById(R.id.layout_content_frame)
        fragmentYouTube = dialog as? DetailYoutubeNotificationFragment
        if (fragmentYouTube == null) {
            fragmentYouTube = DetailYoutubeNotificationFragment.newInstance(video)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentYouTube!!, R.id.layout_content_frame)
        }
    }


    /**
     * Unlike the other init methods, this one receives the serialized notification together with
     * its type string.
     */
    fun initMessageNotification(`object`: String, type: String) {
        val dialog =
            supportFragmentManager.findFragmentById(R.id.layout_content_frame)
        fragmentMessage = dialog as? DetailMessageNotificationFragment
        if (fragmentMessage == null) {
            fragmentMessage = DetailMessageNotificationFragment.newInstance(`object`, type)
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragmentMessage!!, R.id.layout_content_frame)
        }
    }

}
