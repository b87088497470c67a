/*
 * Holds a product's uid, name and code; image may be null.
 */
package com.evvotec.data.handlers

data class InnerProduct(
    val uid: String,
    val name: String,
    val code: String,
    val image: String?
)
