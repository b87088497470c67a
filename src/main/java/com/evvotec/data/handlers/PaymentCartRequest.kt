/*
 * Names a place plus the product lines to send; products has no default.
 */
package com.evvotec.data.handlers

data class PaymentCartRequest(
    var place: String = "",
    var products: List<ProductCartRequest>
)
