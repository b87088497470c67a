/*
 * Pairs a detail view with its presenter: the presenter loads one notification by id, and the view
 * is handed the result through setNotification.
 */
package com.evvotec.view.notifications.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Notification

interface DetailNotificationContract {
    interface View : BaseView<Presenter> {
        fun setNotification(notification: Notification)
    }

    interface Presenter : BasePresenter {
        fun getNotificationDetail(context: Context, id: String)
    }
}
