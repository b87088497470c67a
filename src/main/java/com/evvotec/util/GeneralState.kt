/*
 * Lists the four load states, including a separate next-page loading state.
 */
package com.evvotec.util

enum class GeneralState {
    LOADING,
    NEXT_LOADING,
    SUCCESS,
    ERROR
}
