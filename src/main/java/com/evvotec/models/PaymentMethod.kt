/*
 * Payment option entry whose select flag can change after creation.
 */
package com.evvotec.models

data class PaymentMethod (
    val uid:String,
    val name:String? = "",
    val type:String = "",
    val description:String? = "",
    var select : Boolean = false
)
