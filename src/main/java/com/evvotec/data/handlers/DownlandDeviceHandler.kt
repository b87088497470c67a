/*
 * Describes a device with three required strings: family, brand and model.
 */
package com.evvotec.data.handlers

data class DownlandDeviceHandler(
    val family: String,
    val brand: String,
    val model: String
)
