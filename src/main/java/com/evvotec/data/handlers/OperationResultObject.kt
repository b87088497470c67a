/*
 * Holds either nullable success data or a nullable typed error value.
 */
package com.evvotec.data.handlers

/**
 * Both type parameters are covariant, so with Nothing each case fits any T and E.
 */
sealed class OperationResultObject<out T,out E> {

    // Success Wrapper
    data class Success<out T>(val data: T?): OperationResultObject<T,Nothing>()

    // Error Wrapper
    data class Error<out E>(val error: E?): OperationResultObject<Nothing,E>()
}
