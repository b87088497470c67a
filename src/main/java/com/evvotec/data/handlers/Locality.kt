/*
 * Pairs a locality's uid with its name, and neither value may be null.
 */
package com.evvotec.data.handlers

data class Locality(
    val uid: String,
    val name: String
)
