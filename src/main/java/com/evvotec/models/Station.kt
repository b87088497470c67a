/*
 * Read-only pair of nullable code and suply values, compared by value as a data class.
 */
package com.evvotec.models

data class Station(
    val code: String?,
    val suply: String?

 )
