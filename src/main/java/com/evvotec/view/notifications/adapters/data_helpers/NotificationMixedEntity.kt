package com.evvotec.view.notifications.adapters.data_helpers

import com.evvotec.models.Notification

class NotificationMixedEntity(
    override val type: Int,
    var entity:Notification? = null) : NotificacionListItem()
