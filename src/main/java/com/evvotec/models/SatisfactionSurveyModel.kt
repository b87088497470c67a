/*
 * Holds one survey record: its uid, optional creation time and place name, and the survey itself.
 */
package com.evvotec.models

data class SatisfactionSurveyModel(
    val uid: String,
    val created_at: String?,
    val place_name: String?,
    val satisfaction_survey: SatisfactionSurvey
)
