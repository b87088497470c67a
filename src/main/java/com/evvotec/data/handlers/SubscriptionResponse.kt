/*
 * Bundles a subscription with a user message, empty by default, and a remaining amount defaulting
 * to 0.0.
 */
package com.evvotec.data.handlers

data class SubscriptionResponse(var user_message: String? = "",
                                var remaining_amount: Double = 0.0,
                                var subscription: Subscription)
