package com.evvotec.models

class IIN(
    bin:String?,
    card_brand: String?,
    card_type: String?,
    card_category: String?,
    issuer: Issuer?,
    installments_allowed: List<Int>

)
