/*
 * Ties one uid to a list of option strings; neither field accepts null.
 */
package com.evvotec.models

data class SurveyAnswer(
    val uid: String,
    val options: List<String>
)
