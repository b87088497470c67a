/*
 * Serializable service record. Both image getters return an empty string when the stored value is
 * null.
 */
package com.evvotec.models

import java.io.Serializable

class Service : Serializable {
    val uid: String? = null
    val title: String? = null
    val description: String? = null
    var image: String? = null
        get() = field ?: ""
    val is_active: Boolean = false
    val image_reverse: String? = null
        get() = field ?: ""
    val link: String? = null
}
