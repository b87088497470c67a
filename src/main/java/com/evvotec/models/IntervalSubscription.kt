/*
 * Time range keyed by a required uid; ends may be null, unlike starts.
 */
package com.evvotec.models

data class IntervalSubscription(
    val uid: String,
    val ends: String? = "",
    val starts: String = "",
    var select: Boolean = false)
