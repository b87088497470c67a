/*
 * Answers and lists polls and the satisfaction survey through their activities, then checks what
 * the stub server stored. Each test first calls home() and then launches the poll or survey
 * activity from an intent carrying its id extra. Stored answers are read back from the benefits
 * state, so the assertions compare option uids, scores and response counts as well as screen text.
 */
package com.evvotec.benefits

import android.widget.RatingBar
import com.evvotec.R
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.polls.activities.ListPollsActivity
import com.evvotec.view.satisfaction_survey.activities.SatisfactionSurveyDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Polls: answer a poll, list the polls, the satisfaction survey. */
class PollsTest : BenefitsAppTest() {

    /**
     * Launches the poll detail for a uid and waits for its title, so the clicks only start once
     * the questions are shown.
     */
    private fun poll(uid: String) = launch(DetailPollActivity::class.java) { putExtra("id_poll", uid) }.get()
        .also { waitForText(it, "Tu opinión sobre nuestras estaciones") }

    /**
     * A function rather than a stored value, so each waitUntil pass reads the state again.
     */
    private fun responses() = benefits("polls").first { it.get("uid").asString == "poll-1" }.getAsJsonArray("responses")

    @Test
    fun answersAPoll() {
        home()
        val activity = poll("poll-1")
        click(activity, "Cada semana")
        click(activity, "Combustible")
        click(activity, "Tienda")
        click(activity, "Enviar")
        waitUntil("answer saved") { responses().size() == 1 }
        // Each answered question maps to the option uids it marked: one for the first question and
        // two for the second, matching the three option clicks.
        val answer = responses()[0].asJsonObject.getAsJsonArray("answer").map { it.asJsonObject.getAsJsonArray("marked").map { m -> m.asString } }
        assertEquals(listOf(listOf("o-12"), listOf("o-21", "o-22")), answer)
        waitUntil("poll closed") { activity.isFinishing }
    }

    @Test
    fun anUnansweredQuestionIsRefused() {
        home()
        val activity = poll("poll-1")
        click(activity, "Cada semana")
        click(activity, "Enviar")
        waitForText(activity, "Completar todas las preguntas")
        // Only the first question is answered, so the app refuses the send: no POST is made and
        // nothing is stored.
        assertEquals(0, calls("POST /v4/me/polls/"))
        assertEquals(0, responses().size())
    }

    @Test
    fun listsThePolls() {
        home()
        val activity = launch(ListPollsActivity::class.java).get()
        waitForText(activity, "Medios de pago")
        click(activity, "Medios de pago")
        waitForText(follow(activity, DetailPollActivity::class.java), "¿Cómo pagas con más frecuencia?")
    }

    @Test
    fun answersTheSatisfactionSurvey() {
        home()
        val activity = launch(SatisfactionSurveyDetail::class.java) { putExtra("satisfactionSurveys", "sr-1") }.get()
        waitForText(activity, "¿Cómo fue tu experiencia en Estación Miraflores")
        // Sets the rating directly, so the stored score must be 2.
        activity.findViewById<RatingBar>(R.id.rating_bar).rating = 2f
        click(activity, "Limpieza")
        click(activity, "Enviar")
        // get returns null until a response is stored, and the safe call turns that null into a
        // false condition.
        waitUntil("survey answered") { benefits("surveys")[0].get("response")?.isJsonObject == true }
        val response = benefits("surveys")[0].getAsJsonObject("response")
        assertEquals(2, response.get("score").asInt)
        assertEquals("so-2", response.getAsJsonArray("answer")[0].asJsonObject.getAsJsonArray("options")[0].asString)
        waitUntil("survey closed") { activity.isFinishing }
        // Exactly one PUT of the response for survey sr-1, answered with 200.
        assertTrue(calls("PUT /v5/me/programs/j8DeEW/surveys/responses/sr-1/ 200") == 1)
    }
}
