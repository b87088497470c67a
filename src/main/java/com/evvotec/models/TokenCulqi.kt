/*
 * Holds a token record with card details, an active flag and a nested IIN value.
 */
package com.evvotec.models

data class TokenCulqi(
    val id:String?,
    val type:String?,
    val email:String?,
    val creation_date:String?,
    val card_number:String?,
    val last_four:String?,
    val active:Boolean,
    val iin: IIN?
)
