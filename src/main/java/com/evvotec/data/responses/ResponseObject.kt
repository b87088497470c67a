/*
 * Callback pair: a status code with a typed result, or an error message.
 */
package com.evvotec.data.responses

abstract class ResponseObject<T> {
    abstract fun successObject(code: Int, obj: T)
    abstract fun failureObject(code: Int, error: String)
}
