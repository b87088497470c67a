/*
 * View contract for a presenter of type T, covering active state, errors and loading display.
 */
package com.evvotec.base

interface BaseView<in T> {

    fun isActive(): Boolean
    fun isLoading(): Boolean

    fun setPresenter(presenter: T)
    fun setError(msg:String)
    fun setLoadingIndicator(visible: Boolean)

    fun showLoad()
    fun hideLoad()
}

// The presenters read these two as properties, the form Java's getters had
val BaseView<*>.isActive: Boolean get() = isActive()
val BaseView<*>.isLoading: Boolean get() = isLoading()
