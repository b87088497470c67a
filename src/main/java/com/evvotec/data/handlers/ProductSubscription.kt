/*
 * Mutable pairing of a product string with a required quantity.
 */
package com.evvotec.data.handlers

data class ProductSubscription(
    var product: String,
    var quantity: Int
)
