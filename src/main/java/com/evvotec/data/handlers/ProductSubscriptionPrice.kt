/*
 * Pairs a quantity and Double subtotal with the ProductSubscriptionRequest being priced.
 */
package com.evvotec.data.handlers

data class ProductSubscriptionPrice(
    var quantity: Int,
    var subtotal: Double,
    var product: ProductSubscriptionRequest
)
