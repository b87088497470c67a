/*
 * Pairs a user message and a text remaining amount with order details; every field is nullable.
 */
package com.evvotec.data.handlers

data class OrderMessage(
    val user_message: String?,
    val remaining_amount : String?,
    val order: OrderResponse?
)
