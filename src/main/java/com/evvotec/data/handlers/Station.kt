/*
 * Immutable value pairing a code string with a suply integer; the defaults allow construction with
 * no arguments.
 */
package com.evvotec.data.handlers

data class Station(
    val code: String = "",
    val suply: Int = 0
)
