/*
 * Holds purchase details; toPurchaseRequest in Utils reads only _store and _nFactura.
 */
package com.evvotec.presentation.qr.helper

data class QRModel(
        val _isClientCounted: Boolean,
        val _store: String,
        val _nameStore: String,
        val _amount: Float,
        val _nFactura: String,
        val _nClient: String
)
