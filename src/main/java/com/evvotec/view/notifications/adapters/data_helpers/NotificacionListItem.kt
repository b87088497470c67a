package com.evvotec.view.notifications.adapters.data_helpers

abstract class NotificacionListItem{

    abstract val type: Int

    companion object{
        val NOTIFICATION_ITEM = 0
        val VIDEO_ITEM = 1
        val POLL_ITEM = 2
        val PROMOTION_ITEM = 3

    }
}
