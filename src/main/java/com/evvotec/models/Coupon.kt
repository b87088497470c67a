/*
 * Serializable coupon holding a nullable code and a redeemed flag that starts false.
 */
package com.evvotec.models

import java.io.Serializable

class Coupon : Serializable {
    var code: String? = null
    var is_redeemed: Boolean = false
}
