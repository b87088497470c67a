/*
 * Plate description with a mutable is_selected flag, the only field that can change, so selection
 * is toggled in place.
 */
package com.evvotec.models

data class Plate(
    val description: String,
    var is_selected: Boolean
)
