/*
 * Holds a unit's name and display symbol, both defaulting to empty strings.
 */
package com.evvotec.models

data class UnitMeasure(
    val name: String = "",
    val representation_symbol: String = ""
)
