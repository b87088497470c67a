/*
 * Groups client, invoice, article and station; each defaults to a new instance built with no
 * arguments.
 */
package com.evvotec.data.handlers

data class DiscountRepsolRequest(
    val client: PurchaseClient = PurchaseClient(),
    val invoice: Invoice = Invoice(),
    val article: Article = Article(),
    val station: Station = Station()
)
