/*
 * Pairs a QR string with a uid, both required with no defaults.
 */
package com.evvotec.models

data class PromotionQR (
    val qr: String,
    val uid: String,
)
