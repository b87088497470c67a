/*
 * Mutable payment record in which every property has a default, so it can be created empty and
 * filled in step by step.
 */
package com.evvotec.models

/**
 * Amounts are held as text, and the four nullable fields start as null, not empty.
 */
data class PaymentData(
    var station: String = "",
    var product_name: String = "",
    var sku: String = "",
    var value: String? = null,
    var value_type: String = "",
    var nclient: String = "",
    var plate: String? = null,
    var voucher_type: String = "",
    var document_type: String = "",
    var document_number: String = "",
    var customer_name: String = "",
    var payment_id: String = "",
    var card_number: String = "",
    var card_alias: String = "",
    var amount: String? = null,
    var amount_discount: String? = null,
    var code: String = "",
    var suply: Int = 0
)
