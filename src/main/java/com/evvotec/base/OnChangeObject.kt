/*
 * Callback for an object changed at a given list position.
 */
package com.evvotec.base

interface OnChangeObject<T> {
    fun onChangeObject(position: Int, obj: T)
}
