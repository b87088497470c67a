/*
 * Immutable evaluation record: every field is nullable except score and max_score, which default
 * to 0.0 and 1.0.
 */
package com.evvotec.models

data class ColgateEvaluation(
    val uid: String?,
    val evaluation_date: String?,
    val earned_money: String?,
    val criteria: ColgateCriteria?,
    val image: String?,
    val place: String?,
    val score: Double = 0.0,
    val max_score: Double = 1.0
)
