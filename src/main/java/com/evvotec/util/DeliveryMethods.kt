/*
 * Maps the two delivery options to fixed identifier strings.
 */
package com.evvotec.util

enum class DeliveryMethods(val uid: String) {
    PICKUP(uid = "a90x9M"),
    DELIVERY(uid = "0WpJ9Y")
}
