/*
 * Holds the fields of a QR purchase reply; the two strings start empty and the rest start null.
 */
package com.evvotec.data.handlers

class QRPurchaseResponse {
    val transaction_code: String = ""
    val created_at: String = ""
    /**
     * The setters are private, so code outside this class can only read these four values.
     */
    var auth_url: String? = null
        private set
    var station: Any? = null
        private set
    var payment: Any? = null
        private set
    var payments: Any? = null
        private set
}
