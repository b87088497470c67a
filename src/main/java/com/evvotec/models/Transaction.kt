package com.evvotec.models

/**
 * The first four fields must be passed, even if null; the three nested objects default to null
 * when omitted.
 */
data class Transaction(
    val uid: String?,
    val created_at: String?,
    val transaction_code: String?,
    val status: String?,
    val response_data: ResponseData? = null,
    val webhook_data: WebhookData? = null,
    val place: PlaceTransaction? = null,
)
