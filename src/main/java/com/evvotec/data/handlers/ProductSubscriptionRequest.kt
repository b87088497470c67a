/*
 * Carries a mutable uid and an optional, also mutable, title as one value.
 */
package com.evvotec.data.handlers

data class ProductSubscriptionRequest(
    var uid: String,
    var title: String?
)
