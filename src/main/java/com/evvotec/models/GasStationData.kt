/*
 * Mutable record for a gas station; every field has a default, so it can be built with no
 * arguments.
 */
package com.evvotec.models

data class GasStationData(
    var id: String = "",
    var name: String = "",
    var state: Boolean = false,
    var image: String = "",
    var isAvailable: Boolean = false
)
