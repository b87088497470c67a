package com.evvotec.data.handlers

data class Client2(
    val client_id: String = "",
    val plate: String? = null
)
