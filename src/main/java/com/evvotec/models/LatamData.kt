/*
 * Holds miles and last_miles as nullable strings, both defaulting to empty.
 */
package com.evvotec.models

data class LatamData(
    var miles: String? = "",
    var last_miles: String?= "")
