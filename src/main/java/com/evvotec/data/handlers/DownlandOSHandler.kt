/*
 * Holds the family and version of DownlandHandler's so record, both required non-null strings.
 */
package com.evvotec.data.handlers

data class DownlandOSHandler(
    val family: String,
    val version: String
)
