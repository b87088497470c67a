/*
 * Five required flags, one per accepted payment type, with no defaults.
 */
package com.evvotec.data.handlers

data class PaymentMethods(
    val cash: Boolean,
    val visa: Boolean,
    val mastercard: Boolean,
    val american_express: Boolean,
    val dinners_club: Boolean
)
