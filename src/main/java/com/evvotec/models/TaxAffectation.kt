/*
 * A name paired with a whole-number percentage, defaulting to an empty name and zero.
 */
package com.evvotec.models

data class TaxAffectation(
    val name : String = "",
    val percentage : Int = 0,
)
