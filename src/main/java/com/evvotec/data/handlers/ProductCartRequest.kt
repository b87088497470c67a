/*
 * One cart line, a product uid and quantity; defaults are empty and zero.
 */
package com.evvotec.data.handlers

data class ProductCartRequest(
    var uid: String = "",
    var quantity: Int = 0
)
