/*
 * Serializable read-only message with nullable detail and image, both null by default.
 */
package com.evvotec.models

import java.io.Serializable

class Message : Serializable{
    val detail: String? = null
    val image: String? = null
}
