/*
 * Serializable member record with an optional uid and level, and points defaulting to 0.
 */
package com.evvotec.models

import java.io.Serializable

data class MemberProgram(
        var uid: String? = null,
        val points: Int = 0,
        val level: LevelProgram? = null
) : Serializable {

}
