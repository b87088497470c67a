/*
 * Time range with a mutable selection flag and a total, all defaulted.
 */
package com.evvotec.models

data class Interval(
    val starts: String = "",
    val ends: String = "",
    var select: Boolean = false,
    var total: Int = 0)
