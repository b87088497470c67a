/*
 * Groups a delivery's locality, addresses and contact phone, each nullable and defaulting to null.
 */
package com.evvotec.models

data class DeliveryInfo(
    var delivery_locality: PaymentCartLocality? = null,
    var reference_address: String? = null,
    var contact_phone: String? = null,
    var shipping_address: String? = null
)
