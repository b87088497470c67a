/*
 * Pairs nclient with plate; both default to empty strings when omitted.
 */
package com.evvotec.data.handlers

data class Client(
    val nclient : String = "",
    val plate: String = ""
)
