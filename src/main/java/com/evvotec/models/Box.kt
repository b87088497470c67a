/*
 * Holds a box summary: uid, title and an optional image, defaulting to empty or null.
 */
package com.evvotec.models

data class Box(
    val uid: String = "",
    val title: String = "",
    val image: String? = null
)
