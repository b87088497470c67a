/*
 * A cart locality, whose price PaymentCart adds once to its total.
 */
package com.evvotec.models

data class PaymentCartLocality(var uid: String,
                               var name: String? = "",
                               var price: Double? = 0.0)
