/*
 * Wraps a list of AnswerSend entries; Polls.jsonToSend builds one from a poll's questions.
 */
package com.evvotec.models

class PollSend (var answer: List<AnswerSend>)
