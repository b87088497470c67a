/*
 * Mutable card details: card_number defaults to "", and both expiration fields are required.
 */
package com.evvotec.models

data class PaymentCard(
    var card_number: String? = "",
    var cvv: String?,
    var expiration_month: String,
    var expiration_year: String,
    var email: String?
)
