/*
 * An awarded points entry: points is a nullable String rather than a number, and place links to a
 * PlacePoint.
 */
package com.evvotec.models

data class Point(
    val uid: String = "",
    val awarded_at: String? = null,
    val description: String? = null,
    val points: String? = null,
    val place: PlacePoint? = null
)
