/*
 * Serializable, mutable choice with text, ordering position and checked flag.
 */
package com.evvotec.models

import java.io.Serializable

class Option: Serializable {
    var uid: String = ""
    var text: String? = null
    var position: Int = 0
    var check: Boolean = false
}
