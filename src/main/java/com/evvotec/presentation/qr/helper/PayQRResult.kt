/*
 * Models a QR payment's outcome: success with its details, an error with an optional message, or
 * loading.
 */
package com.evvotec.presentation.qr.helper

sealed class PayQRResult {

    data class SuccesPurchase (var created_at: String, var transaction_code: String, var url: String) : PayQRResult()

    data class Error (var message: String?) : PayQRResult()

    object Loading : PayQRResult()
}
