/*
 * Holds one survey question: an id, plus nullable text and answer options.
 */
package com.evvotec.models

data class QuestionSurvey (
    val uid: String,
    val text: String?,
    val options: List<OptionSurvey>?
)
