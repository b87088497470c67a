package com.evvotec.data.handlers

open class PaymentDeepLinkRequest(
    var url: String = ""
)
