/*
 * Holds an order's uid and pickup schedule as non-null strings; only uid can be reassigned.
 */
package com.evvotec.data.handlers

data class OrderResponse(
    var uid: String,
    val pickup_scheduled_date: String,
    val pickup_scheduled_starts: String,
    val pickup_scheduled_ends: String
)
