/*
 * Holds one coupon record; every property has a default, so a no-argument constructor exists.
 */
package com.evvotec.models

import java.io.Serializable

/**
 * Implements Serializable so instances can go through Java serialization.
 */
data class CouponList(
    var code: String? = null,
    var uid: String? = null,
    var is_redeemed: Boolean = false,
    var qr_code: String? ="",
    var title: String? = null,
    var content: String? = null,
    var terms: String? = null,
    var end_date: String? = null,
    var start_date: String? = null
): Serializable
