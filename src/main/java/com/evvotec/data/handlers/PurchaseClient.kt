/*
 * Value type pairing a client_id, which defaults to an empty string, with an optional plate.
 */
package com.evvotec.data.handlers

data class PurchaseClient(
    val client_id: String = "",
    val plate: String? = null
)
