/*
 * Wraps an outcome as either nullable success data or a nullable error message.
 */
package com.evvotec.data.handlers

sealed class OperationResult<out T> {

    // Success Wrapper
    data class Success<out T>(val data: T?): OperationResult<T>()

    // Error Wrapper
    data class Error(val message: String?): OperationResult<Nothing>()
}
