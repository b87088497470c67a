package com.evvotec.data.handlers

data class PaymentRepsolRequest(
    val article: Article = Article(),
    val client: Client2 = Client2(),
    val payments: List<Payment> = listOf(),
    val invoice: Invoice = Invoice(),
    val station: Station = Station()
)
