/*
 * Bundles a user message and a total balance, both as non-null strings.
 */
package com.evvotec.data.handlers

data class ResponsePaymentHandler(
    val user_message: String,
    val total_balance: String,
)
