/*
 * Groups a uid, name and image, all required non-null strings.
 */
package com.evvotec.data.handlers

data class Category(
    val uid: String,
    val name: String,
    val image: String,
)
