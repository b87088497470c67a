/*
 * Same callback pair without a payload: success gets only the code.
 */
package com.evvotec.data.responses

abstract class ResponseVoid {
    abstract fun successObject(code: Int)
    abstract fun failureObject(code: Int, error: String)
}
