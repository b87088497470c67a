/*
 * UI state holder: Initial, Loading, Success with data, or Error with a message.
 */
package com.evvotec.base

sealed class ResultViewState<out R> {
    object Loading : ResultViewState<Nothing>()
    data class Success<T>(val data: T) : ResultViewState<T>()
    data class Error(val message: String) : ResultViewState<Nothing>()
    object Initial : ResultViewState<Nothing>()
}
