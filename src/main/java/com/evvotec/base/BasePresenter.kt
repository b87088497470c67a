/*
 * Presenter contract whose only operation is start.
 */
package com.evvotec.base

interface BasePresenter {

    fun start()
}
