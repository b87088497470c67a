/*
 * Pairs the notifications list view with its presenter, which loads a first page, further pages
 * and polls; each page hands the view a next value that getMoreNotification takes back.
 */
package com.evvotec.view.notifications.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.Notification
import com.evvotec.models.Polls

import java.util.ArrayList

interface ListNotificationsContract {
    interface View : BaseView<Presenter> {
        /**
         * next is the cursor for getMoreNotification and may be null.
         */
        fun setListNotification(notifications: ArrayList<Notification>, next:String?)
        fun setListPolls(polls: ArrayList<Polls>)

        fun showLoaderNotification()
        fun hideLoaderNotification()
    }

    interface Presenter : BasePresenter{
        fun getListNotification(context: Context)
        fun getMoreNotification(context: Context, next:String?)
        fun getListPolls(context: Context)
    }

}
