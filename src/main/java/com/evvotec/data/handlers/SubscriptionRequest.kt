/*
 * Carries one subscription order: delivery and payment choices, token, antifraud details,
 * frequency, dates, contact fields and products.
 */
package com.evvotec.data.handlers

import com.evvotec.models.AntifraudDetails

/**
 * Installments default to 1 and products to an empty list; both interval fields have no default,
 * so callers must pass them, even as null.
 */
data class SubscriptionRequest(
    var delivery_method: String,
    var payment_method: String,
    var delivery_scheduled_interval: String?,
    var pickup_scheduled_interval: String?,
    var token: String,
    var installments: Int = 1,
    var email: String? = null,
    var program: String? = null,
    var antifraud_details: AntifraudDetails,
    var coupon_code: String? = null,
    var name: String,
    var delivery_locality: String? = null,
    var frequency: List<Int>,
    var starts_date: String? = null,
    var ends_date: String? = null,
    var shipping_address: String? = null,
    var reference_address: String? = null,
    var contact_phone: String? = null,
    var subscription_products: List<ProductSubscription> = ArrayList()
)
