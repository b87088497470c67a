package com.evvotec.data.responses

interface ResponseVoid {
    fun successObject(code: Int)
    fun failureObject(code: Int, error: String)
}
