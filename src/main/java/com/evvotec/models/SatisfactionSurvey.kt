/*
 * Holds a survey's title, score range and questions; questions has no default.
 */
package com.evvotec.models

data class SatisfactionSurvey(
    val uid: String = "",
    val title: String? = "",
    val min_score: Int = 0,
    val max_score: Int = 0,
    val questions: List<QuestionSurvey>?
)
