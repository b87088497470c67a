package com.evvotec.view.notifications.adapters.data_helpers

import com.evvotec.models.Polls

class PollsMixedEntity(
    override val type: Int,
    var entity:Polls? = null) : NotificacionListItem()
