/*
 * Immutable option holding a uid and nullable display text.
 */
package com.evvotec.models

data class OptionSurvey(
    val uid: String,
    val text: String?
)
