/*
 * Immutable UI state holding a status, optional data and an optional error message. The out
 * variance lets a state of a subtype stand in for a state of its supertype.
 */
package com.evvotec.util

class ViewState<out D>(
    val status: State,
    val data: D? = null,
    val error: String? = null,
)
