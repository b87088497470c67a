/*
 * Builds nested request bodies: a card payment map under "payment" holding id, card number and
 * amount, and a station map under "station" holding store code and QR payment code.
 */
package com.evvotec.presentation.qr.helper

import com.evvotec.models.Card

fun Card.toPurchaseRequest(amount: Float): Map<String, Any> {
    return mutableMapOf("payment" to mutableMapOf(
            "payment_id" to id,
            "card_number" to card_number,
            "amount" to amount
    ))
}

fun QRModel.toPurchaseRequest(): Map<String, Any> {
    return mutableMapOf("station" to mutableMapOf(
            "code" to this._store,
            "qr_payment_code" to this._nFactura
    ))
}
