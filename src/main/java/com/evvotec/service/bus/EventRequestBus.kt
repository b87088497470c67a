package com.evvotec.service.bus

class EventRequestBus (
        var type: Int,
        var message: String
) {
    var value: Int = 0

    companion object {
        var EVENT_REQUEST_NOTIFICATION: Int = 1
        var EVENT_RESPONSE_NOTIFICATION: Int = 2
        var EVENT_CONSULT_NOTIFICATION: Int = 3
    }
}
