/*
 * Bundles article, client, payments, invoice and station; each defaults to an empty instance, and
 * payments to an empty list.
 */
package com.evvotec.data.handlers

data class PaymentRepsolRequest(
    val article: Article = Article(),
    val client: PurchaseClient = PurchaseClient(),
    val payments: List<Payment> = listOf(),
    val invoice: Invoice = Invoice(),
    val station: Station = Station()
)
