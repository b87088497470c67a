/*
 * Serializable promotion entry with pin, retailer and stamp counts; its derived flags read only
 * its own fields, and a gift card entry never raises either prompt.
 */
package com.evvotec.models

import java.io.Serializable
import java.util.Locale

data class ProgramPromotionList(
    var uid: String = "",
    var image: String? = null,
    var is_used: Int = 0,
    var pin: PinProgramPromotion? = null,
    var company_retail: CompanyProgramPromotion? = null,
    var title: String? = null,
    var required_stamps: Int? = 0,
    var available_stamps: Int? = 0,
    var type:String = "",
    var original_price:Double? = 0.0,
    var allow_payment:Boolean = false

) : Serializable {

    var is_blocked:Boolean = false
    var is_available:Boolean = true

    val askIfUsageProgram:Boolean
        get() = (is_used > 0 && is_available && type != PromotionConstants.GIFTCARD)
    val askLimitPromotion:Boolean
        get() = (is_blocked && type != PromotionConstants.GIFTCARD)
    val pinCustom: String
        get() {
            // First word of the pin name in upper case, e.g. "gold tier" gives "GOLD"; a null pin
            // or name gives an empty string.
            return pin?.name?.split(" ")?.get(0)?.uppercase(Locale.getDefault()) ?: ""
        }

}
