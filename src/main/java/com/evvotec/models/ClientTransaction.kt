/*
 * Pairs a client id with a contact number, both required.
 */
package com.evvotec.models

data class ClientTransaction(
    val client_id: String,
    val contact_number: String
)
