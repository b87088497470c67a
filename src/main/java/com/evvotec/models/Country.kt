/*
 * Serializable country whose nullable list of areas can be replaced after construction.
 */
package com.evvotec.models

import java.io.Serializable

data class Country(
    val uid: String,
    val name: String?,
    var areas: List<Area>?
) : Serializable
