/*
 * Place summary referenced by Point; every field is nullable and defaults to an empty string.
 */
package com.evvotec.models

data class PlacePoint(
    val uid: String? = "",
    val name: String? = "",
    val address: String? = ""
)
