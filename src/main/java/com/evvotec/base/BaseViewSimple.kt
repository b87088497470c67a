/*
 * Lighter view contract. Section and code default to zero when callers omit them.
 */
package com.evvotec.base

interface BaseViewSimple<in T> {

    fun active(): Boolean
    fun viewLoading(): Boolean

    fun setError(code:Int = 0,msg: String)
    fun setLoadingIndicator(section:Int = 0, visible:Boolean)
}
