/*
 * Combines platform and version strings with nested device, so and metadata records, all of them
 * required.
 */
package com.evvotec.data.handlers

data class DownlandHandler(
    val platform: String,
    val version_code: String,
    val version_name: String,
    val device: DownlandDeviceHandler,
    val so: DownlandOSHandler,
    val metadata: DownlandMetadataHandler
)
