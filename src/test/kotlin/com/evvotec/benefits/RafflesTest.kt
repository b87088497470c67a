/*
 * Covers listing raffles and registering in one, starting from the drawer entry. raffles() opens
 * the list and waits for a known raffle, and participants() reads rf-1's participants from the
 * stub state. One test enlarges that state before the app loads it, to force a second page.
 * Registration is checked by the participant stored on the server, and a refused form by the
 * absence of any registration POST.
 */
package com.evvotec.benefits

import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Test

/** Raffles: the list, registering (terms and privacy must be accepted). */
class RafflesTest : BenefitsAppTest() {

    /**
     * Opens the raffle list from home's drawer and returns once a seed raffle's title is shown.
     */
    private fun raffles(): BaseMainActivity = home().also {
        drawer(it, "Sorteos y campañas")
        waitForDestination(it, R.id.raffleFragment)
        waitForText(it, "Sorteo de una camioneta")
    }

    private fun participants() = benefits("raffles").first { it.get("uid").asString == "rf-1" }.getAsJsonArray("participants")

    @Test
    fun listsTheRaffles() {
        val activity = raffles()
        waitForText(activity, "Sorteo de un año de combustible")
        // The seed holds two raffles.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
    }

    @Test
    fun moreRafflesThanAPageListEachOnce() {
        val all = ApiServer.state.data.getAsJsonObject("benefits").getAsJsonArray("raffles")
        // Ten deep copies of the first raffle, with uids rf-more-0 to rf-more-9, make 12 raffles
        // together with the seed's two, which is more than one page. deepCopy keeps the first
        // raffle's own uid unchanged. The state is changed before raffles(), so the first load
        // already sees the copies.
        repeat(10) { i -> all.add(all[0].deepCopy().asJsonObject.apply { addProperty("uid", "rf-more-$i") }) }
        val activity = raffles()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        // A count of 12 means both pages arrived and no raffle was listed twice.
        waitUntil("both pages, each raffle once") { list.adapter!!.itemCount == 12 }
    }

    @Test
    fun registersInARaffle() {
        val activity = raffles()
        click(activity, "Participar")
        waitForDestination(activity, R.id.repsolRegisterRaffleFragment)
        click(activity, R.id.cb_terms)
        click(activity, R.id.cb_polytics)
        click(activity, R.id.btn_register)
        waitUntil("registered") { participants().size() == 1 }
        // No number is typed in this test, yet the registration must store this mobile number.
        assertEquals("987654321", participants()[0].asJsonObject.get("mobile_number").asString)
        waitForText(activity, "Ya estȧs participando")
    }

    @Test
    fun termsAndPrivacyMustBeAccepted() {
        val activity = raffles()
        click(activity, "Participar")
        waitForDestination(activity, R.id.repsolRegisterRaffleFragment)
        click(activity, R.id.btn_register)
        waitForText(activity, "Debe aceptar los términos y condiciones")
        // Lets the first warning leave before the next press.
        waitForSnackbarGone(activity, "Debe aceptar los términos y condiciones")
        click(activity, R.id.cb_terms)
        click(activity, R.id.btn_register)
        waitForText(activity, "Debe aceptar las políticas de uso de datos personales")
        // The privacy box stays unticked, since only the terms box was clicked.
        assertEquals(false, activity.findViewById<CheckBox>(R.id.cb_polytics).isChecked)
        // Neither refused press sends a registration.
        assertEquals(0, calls("POST /v5/me/programs/j8DeEW/raffles/"))
    }
}
