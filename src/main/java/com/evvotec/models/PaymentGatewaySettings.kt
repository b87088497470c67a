/*
 * Serializable pair of a gateway name and an optional public key.
 */
package com.evvotec.models

import java.io.Serializable

data class PaymentGatewaySettings(
    val payment_gateway: String,
    val public_key: String?
) : Serializable
