/*
 * Collects order details to send; only the payment and delivery methods must be given, and every
 * other field defaults to null except email, which defaults to an empty string.
 */
package com.evvotec.data.handlers

import com.evvotec.models.AntifraudDetails

data class OrderRequest(
    var payment_method: String,
    var delivery_method: String,
    var selected_interval: SelectedInterval? = null,
    var program: String? = null,
    var email: String? = "",
    var token: String? = null,
    var antifraud_details: AntifraudDetails? = null,
    var delivery_locality: String? = null,
    var reference_address: String? = null,
    var contact_phone: String? = null,
    var shipping_address: String? = null
)
