/*
 * Callback that receives the object the user clicked.
 */
package com.evvotec.base

interface OnSuccessClickObject<T> {
    fun onClickObject(dto: T)
}
