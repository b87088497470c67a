/*
 * Holds a product's sku and name; both must be given.
 */
package com.evvotec.data.handlers

data class Product(
    val sku: String,
    val name: String,
)
