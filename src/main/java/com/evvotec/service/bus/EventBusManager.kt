package com.evvotec.service.bus

import org.greenrobot.eventbus.EventBus

object EventBusManager {

    fun send(o: Any) {
        EventBus.getDefault().post(o)
    }

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
