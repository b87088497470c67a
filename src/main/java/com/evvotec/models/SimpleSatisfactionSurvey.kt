/*
 * Survey summary holding the uid, creation time and place name, without the survey body.
 */
package com.evvotec.models

data class SimpleSatisfactionSurvey(
    val uid: String,
    val created_at: String?,
    val place_name: String?
)
