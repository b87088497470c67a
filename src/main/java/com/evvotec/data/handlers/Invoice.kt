/*
 * Invoice fields, each defaulting to empty, so it can be built without arguments.
 */
package com.evvotec.data.handlers

data class Invoice(
    val voucher_type: String = "",
    val document_type: String = "",
    val document_number: String = "",
    val customer_name: String = "",
)
