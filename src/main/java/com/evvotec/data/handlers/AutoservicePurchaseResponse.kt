/*
 * Holds purchase response fields that start null and are readable, but not settable, outside the
 * class.
 */
package com.evvotec.data.handlers

class AutoservicePurchaseResponse {
    var article: Any? = null
        private set
    var station: Any? = null
        private set
    var auth_url: String? = null
        private set
    var payments: Any? = null
        private set
    var transaction_code: String? = null
        private set
}
