/*
 * Carries purchase-check status fields, each null by default and settable only inside the class.
 */
package com.evvotec.data.handlers

class AutoserviceVerifyPurchaseResponse {
    var uid: String? = null
        private set
    var transaction_code: String? = null
        private set
    var status: String? = null
        private set
    var payment_authorization_status: String? = null
        private set
}
