/*
 * Maps pickup and delivery to their lowercase type strings.
 */
package com.evvotec.util

enum class FromDelivery(val type: String) {
    PICKUP(type = "pickup"),
    DELIVERY(type = "delivery")
}
