/*
 * Classifies card numbers: detect strips whitespace and returns the first constant, in declaration
 * order, whose regex matches the whole number, or else UNKNOWN, which has no pattern. Each
 * constant carries its security-code length in cvv.
 */
package com.evvotec.util

import java.util.regex.Pattern

enum class CardType(pattern: String?, cvv: Int) {

    UNKNOWN(null, 0),

    VISA("^4[0-9]{12}(?:[0-9]{3}){0,2}$", 3),
    MASTERCARD("^(?:5[1-5]|2(?!2([01]|20)|7(2[1-9]|3))[2-7])\\d{14}$", 3),
    AMERICAN_EXPRESS("^3[47][0-9]{13}$", 4),
    DINERS_CLUB("^3(?:0[0-5]\\d|095|6\\d{0,2}|[89]\\d{2})\\d{12,15}$", 3);

    var cvv:Int = 0
    private var pattern: Pattern? = null

    companion object {
        fun detect(cNumber: String): CardType {
            val number = cNumber.replace("\\s+".toRegex(), "")
            for (type in values()) {
                if (type.pattern == null)
                    continue
                if (type.pattern!!.matcher(number).matches())
                    return type
            }
            return UNKNOWN
        }
    }

    /**
     * Declared after the property initializers, so its values replace their 0 and null.
     */
    init {
        this.pattern = if (pattern == null) null else Pattern.compile(pattern)
        this.cvv = cvv
    }
}
