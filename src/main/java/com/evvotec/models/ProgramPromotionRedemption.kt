/*
 * Plain holder pairing a program name with a promotion title, both defaulting to empty.
 */
package com.evvotec.models

class ProgramPromotionRedemption(
        var program_name: String? = "",
        var promotion_title: String? = "",
        ) {

}
