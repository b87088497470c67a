/*
 * Holds one recurring order as a mutable data class and builds display text from it: weekday
 * names, a time window picked by delivery method, and a product summary. Each getter recomputes on
 * every read, so edits to the fields show at once.
 */
package com.evvotec.data.handlers

import com.evvotec.models.DeliveryMethod
import com.evvotec.models.PaymentCartLocality
import com.evvotec.models.PaymentMethod
import com.evvotec.util.FromDelivery
import com.evvotec.util.hourFormat

data class Subscription(
    var uid: String,
    var number: String? = null,
    var payment_method: PaymentMethod?,
    var delivery_method: DeliveryMethod?,
    var frequency: List<Int>,
    var starts_date: String? = null,
    var ends_date: String? = null,
    var pickup_scheduled_starts: String? = null,
    var pickup_scheduled_ends: String? = null,
    var delivery_scheduled_starts: String? = null,
    var delivery_scheduled_ends: String? = null,
    var shipping_address: String? = null,
    var total: String? = null,
    var reference_address: String? = null,
    var contact_phone: String? = null,
    var delivery_locality: PaymentCartLocality? = null,
    var subscription_products: List<ProductSubscriptionPrice>? = null,
    var status: String,
    var delivery_price: Double,
    var name: String? = "",
){
    // Day indexes start at 0 for Monday
    val days: String get() = frequency.joinToString(", ") {
       // An index outside 0 to 6 becomes an empty entry, so [0, 9] gives "Lunes, ".
       when (it){
           0 -> "Lunes"
           1 -> "Martes"
           2 -> "Miércoles"
           3 -> "Jueves"
           4 -> "Viernes"
           5 -> "Sábado"
           6 -> "Domingo"
           else -> ""
       }
    }

    /**
     * A null method or any type other than DELIVERY falls back to the pickup times.
     */
    val interval: String get() = if (delivery_method?.type == FromDelivery.DELIVERY.type) "${delivery_scheduled_starts?.hourFormat()} " +
            "a ${delivery_scheduled_ends?.hourFormat()}" else
        "${pickup_scheduled_starts?.hourFormat()} " +
                "a ${pickup_scheduled_ends?.hourFormat()}"

    /**
     * A null product list yields an empty string.
     */
    val productsStr: String get() = subscription_products?.map { "${it.quantity} ${it.product.title}" }?.joinToString(", \n") ?: ""


    /**
     * The status must match "active" exactly, including case.
     */
    val isActive: Boolean get() = status == "active"
}
