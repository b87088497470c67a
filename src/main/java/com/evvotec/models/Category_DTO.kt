/*
 * Adds an image and a Spanish name to a filter item.
 */
package com.evvotec.models

class Category_DTO(name: String?, id: String, type: String?) : ItemFilter_DTO(name, id, type) {
    var image: String? = null
    var name_es: String? = null
        private set

    // Prefers the Spanish name when one is set
    override var name: String?
        get() = name_es ?: if (super.name.isNullOrEmpty()) {
            ""
        } else {
            // Reached only when name_es is null and the base name is non-empty; a null or empty
            // base name reads as an empty string.
            super.name
        }
        set(value) {
            // Writes only the base name, so a set name_es still wins on reads.
            super.name = value
        }
}
