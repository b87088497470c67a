/*
 * Immutable payment record whose amount, id and card number are nullable strings.
 */
package com.evvotec.models

data class Payment(
    val amount: String?,
    val payment_id: String?,
    val card_number: String?
)
