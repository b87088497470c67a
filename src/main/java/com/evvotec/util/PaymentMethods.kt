/*
 * Maps the two payment methods to their type strings.
 */
package com.evvotec.util

enum class PaymentMethods(val type: String) {
    IN_PLACE(type = "in_place"),
    PAYMENT_CARD(type = "payment_card")
}
