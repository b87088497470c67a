/*
 * Serializable poll whose questions' marked answers are gathered into a PollSend payload for
 * sending.
 */
package com.evvotec.models

import java.io.Serializable

class Polls : Serializable {
    var uid: String = ""
    var title: String? = null
    var message: String? = null
    var successful_message: String? = null
    var image: String? = null
    var questions: MutableList<Question> = ArrayList()
    var is_answered: Boolean = false

    /**
     * Recomputed on each read: one AnswerSend per question, in list order, from its uid and
     * marked(); no questions give an empty list.
     */
    val jsonToSend: PollSend
        get() {
            val data = ArrayList<AnswerSend>()
            for (i in questions)
                data.add(AnswerSend(i.uid, i.marked()))
            return PollSend(data)
        }
}
