/*
 * Wraps one optional registration_id, which is null when the constructor omits it.
 */
package com.evvotec.data.handlers

data class DeviceRequest(
    val registration_id: String? = null
)
