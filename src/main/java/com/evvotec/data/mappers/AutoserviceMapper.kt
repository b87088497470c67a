/*
 * Converts an autoservice purchase response into the domain model, substituting empty strings for
 * missing fields so the result never holds null.
 */
package com.evvotec.data.mappers

import com.evvotec.data.handlers.AutoservicePurchaseResponse
import com.evvotec.models.AutoservicePurchase

fun AutoservicePurchaseResponse.toDomain() : AutoservicePurchase {
    return AutoservicePurchase(
        this.transaction_code ?: "",
        this.auth_url ?: ""
    )
}
