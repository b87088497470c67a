/*
 * Pairs a required client number with an optional plate.
 */
package com.evvotec.models

data class Client(
    val plate: String? = null,
    val nclient: String
)
