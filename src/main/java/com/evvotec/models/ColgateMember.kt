/*
 * Immutable record of eight nullable strings; progressed, goal and achieved are held as text, not
 * numbers.
 */
package com.evvotec.models

data class ColgateMember(
    val uid: String?,
    val route: String?,
    val progressed: String?,
    val goal: String?,
    val achieved: String?,
    val type: String?,
    val supervisor: String?,
    val full_name: String?
)
