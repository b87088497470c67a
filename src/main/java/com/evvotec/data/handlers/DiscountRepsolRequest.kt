package com.evvotec.data.handlers

data class DiscountRepsolRequest(
    val client: Client2 = Client2(),
    val invoice: Invoice = Invoice(),
    val article: Article = Article(),
    val station: Station = Station()
)
