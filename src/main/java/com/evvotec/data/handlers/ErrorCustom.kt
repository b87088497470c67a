/*
 * Pairs an optional typed error with optional text, both null until set.
 */
package com.evvotec.data.handlers

class ErrorCustom<T> {
    var error: T? = null
    var str: String? = null
}
