/*
 * Wraps a single nullable detail string, empty unless one is given.
 */
package com.evvotec.models

data class LatamRepsol(
    var detail: String? = ""
)
