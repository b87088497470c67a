/*
 * Pairs a user string with an id string, both required and non-null.
 */
package com.evvotec.data.handlers

data class DownlandMetadataHandler(
    val user: String,
    val id: String
)
