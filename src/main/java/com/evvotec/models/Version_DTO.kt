/*
 * Serializable version record with fixed defaults; its force-update flag can only be set inside
 * the class.
 */
package com.evvotec.models

import java.io.Serializable

class Version_DTO : Serializable {
    val description: String = ""

    var isForce_update: Boolean = false
        private set
    private val phone_type: String = "android"
    val version_code: Int = 115
    private val version_name: String = "1.9.23"
}
