/*
 * Serializable holder of a membership number and program type, both nullable and null by default.
 */
package com.evvotec.models

import java.io.Serializable

data class ProgramsRepsol(
    var membership_number: String? = null,
    var program_type:String? = null
) : Serializable {
}
