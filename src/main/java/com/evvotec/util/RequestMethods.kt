/*
 * Wraps the numeric request code for a payment-success result.
 */
package com.evvotec.util

enum class RequestMethods(val requestCode: Int) {
    PAYMENT_SUCCESS(requestCode = 5466)
}
