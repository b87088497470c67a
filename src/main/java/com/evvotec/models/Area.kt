/*
 * Holds one area of a country, with a mutable selection flag.
 */
package com.evvotec.models

import java.io.Serializable

data class Area(
    val uid: String,
    var isSelect: Boolean = false,
    val name: String?,
    var country: Country?
) : Serializable
