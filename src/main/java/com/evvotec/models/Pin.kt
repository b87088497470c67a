/*
 * Holds a pin's id, name and image, each defaulting to an empty string.
 */
package com.evvotec.models

data class Pin(
    val uid: String = "",
    val name: String? = "",
    val image: String? = ""
) {
    fun pinCustom(): String = run {
        // A null name becomes "", which splits to [""], so names[0] always exists; a name of "gold
        // star" yields "GOLD".
        val names = (name ?: "").split(" ")
        names[0].toUpperCase()
    }
}
