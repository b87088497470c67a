package com.evvotec.data.responses

interface ResponseObject<T> {
    fun successObject(code: Int, obj: T)
    fun failureObject(code: Int, error: String)
}
