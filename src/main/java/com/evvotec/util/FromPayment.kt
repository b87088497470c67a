/*
 * Maps the three payment origins to their identifier strings.
 */
package com.evvotec.util

enum class FromPayment(val uid: String) {
    SHOPPING_CART(uid = "shopping_cart"),
    SUBSCRIPTION(uid = "subscription"),
    PROGRAM_PROMOTION(uid = "promotion")
}
