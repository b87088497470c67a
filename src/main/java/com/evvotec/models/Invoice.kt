/*
 * Invoice details for the customer and document; every field is nullable.
 */
package com.evvotec.models

data class Invoice(
    val voucher_type:String?,
    val customer_name:String?,
    val document_type:String?,
    val document_number:String?
)
