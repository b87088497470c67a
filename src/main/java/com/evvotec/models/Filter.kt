/*
 * Data class for a filter option; id, description and key are fixed, while selected and header can
 * change in place.
 */
package com.evvotec.models

data class Filter(
    val id: Long = 0,
    val description : String = "",
    val key : String = "",
    var selected : Boolean = false,
    var header : String = "",
)
