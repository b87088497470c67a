/*
 * Request body for a payment: the token has no default and must be passed, while email and
 * antifraud details default to null.
 */
package com.evvotec.models

data class PaymentRequest(
    var token: String?,
    var email: String? = null,
    var antifraud_details: AntifraudDetails? = null
)
