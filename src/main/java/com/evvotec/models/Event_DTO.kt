/*
 * Serializable event data; reads of color_hex turn null into an empty string.
 */
package com.evvotec.models

import java.io.Serializable

class Event_DTO : Serializable {
    var uid: String? = null
    var title: String? = null
    var message: String? = null
    var image: String? = null
    var color_hex: String? = null
        get() = field ?: ""
}
