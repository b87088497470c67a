/*
 * Pairs a question with the list of answers marked for it.
 */
package com.evvotec.models

class AnswerSend(
    var question: String,
    var marked: List<String>
)
