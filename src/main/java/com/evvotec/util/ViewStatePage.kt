/*
 * Paged variant of a UI state, with string statuses for the current and next load, a next-page key
 * and a Throwable error.
 */
package com.evvotec.util

class ViewStatePage<out D>(
    val status: String = "",
    val statusNext: String = "",
    val data: D? = null,
    val nextPage: String? = null,
    val error: Throwable? = null,
)
