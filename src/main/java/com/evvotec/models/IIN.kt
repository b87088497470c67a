/*
 * Card lookup data; installments_allowed is the only property that can't be null.
 */
package com.evvotec.models

class IIN(
    val bin:String?,
    val card_brand: String?,
    val card_type: String?,
    val card_category: String?,
    val issuer: Issuer?,
    val installments_allowed: List<Int>

)
