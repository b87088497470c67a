/*
 * Serializable level summary with a mutable nullable title; points and max_points default to 0.
 */
package com.evvotec.models

import java.io.Serializable

data class LevelProgram(
    var title: String? = null,
    val points: Int = 0,
    val max_points: Int = 0
) : Serializable
