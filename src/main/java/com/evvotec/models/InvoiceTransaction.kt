/*
 * Holds one invoice's amounts, customer and document fields as strings; only discount and
 * document_number are non-null.
 */
package com.evvotec.models

data class InvoiceTransaction (
    val discount: List<Discount>,
    val total_igv: String?,
    val invoice_type: String?,
    val total_amount: String?,
    val customer_name: String?,
    val document_type: String?,
    val register_date: String?,
    val invoice_number: String?,
    val total_discount: String?,
    val document_number: String)
