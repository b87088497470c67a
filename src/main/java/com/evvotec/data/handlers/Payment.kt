/*
 * Holds one payment's id, card number and an optional amount that defaults to null.
 */
package com.evvotec.data.handlers

data class Payment(
    val payment_id: String = "",
    val card_number: String = "",
    val amount: String? = null
)
