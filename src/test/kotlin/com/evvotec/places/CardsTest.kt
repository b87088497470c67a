/*
 * Drives the saved-cards and PIN screens end to end under Robolectric, checking both what the
 * screens show and what the in-memory ApiServer data records. Each test reaches its screen through
 * the base class helpers, such as home, click, started and returnResult. It then polls the
 * server's JSON through card and pin rather than sleeping for a fixed time. The card steps expect
 * the seeded list to have the Visa card at row 0 and the Mastercard at row 1. The PIN tests either
 * create a PIN through the screens before changing it, or seed one on the server before entering
 * it.
 */
package com.evvotec.places

import android.app.Activity
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.autoservice.PaymentActivity
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.autoservice.pin.HandlePinSecurityActivity
import com.evvotec.presentation.autoservice.pin.OptionsPinSecurityActivity
import com.evvotec.presentation.qr.EnterPinSecurityActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.PlacesRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Cards / PIN: saved cards, the payment-methods list, creating and changing the PIN, entering it to pay. */
class CardsTest : PlacesAppTest() {

    /**
     * Finds a card by id in the server's places.cards array, or returns null once the card is
     * gone, which is how the delete step is checked.
     */
    private fun card(id: String) = places.getAsJsonArray("cards").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }
    /**
     * Returns the one stored PIN, or null when there is no pins entry; singleOrNull also returns
     * null when there are two or more entries, so the PIN waits below would then never succeed.
     */
    private fun pin() = places.getAsJsonArray("pins").map { it.asJsonObject }.singleOrNull()?.get("pin")?.asString

    /** Home → Perfil → Mis tarjetas, through the complete-info gate, to the saved cards. */
    private fun myCards(): CardsActivity {
        val activity = home()
        click(activity, "Perfil")
        click(activity, "Mis tarjetas")
        throughCompleteInfo(activity)
        // Waiting for the Mastercard row ensures the list has loaded before callers tap rows by
        // position.
        return started(activity, CardsActivity::class.java).also { waitForText(it, "Mastercard 4444") }
    }

    private fun clickInRow(activity: Activity, position: Int, id: Int) {
        // The row at this adapter position must already be bound, or the !! throws; the tap goes
        // to a child view of the row, not to the row itself.
        activity.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(id).performClick()
        // Waits for the loader to hide, so the next step sees the state after the server's answer.
        waitUntil("the server's answer") { !shown(activity, R.id.ll_loader_data) }
    }

    @Test
    fun manageSavedCards_favouriteDeleteAndAdd() {
        val cards = myCards()
        // Row 1 is the Mastercard, and making it the favourite must also clear the flag on the
        // Visa card, which the next line checks.
        clickInRow(cards, 1, R.id.img_select)
        waitUntil("the new favourite") { card("card-mc-ana")!!.get("favorite").asBoolean }
        assertFalse(card("card-visa-ana")!!.get("favorite").asBoolean)

        // Deletes row 0, the Visa card; the wait checks both the server data and the screen,
        // because either one can lag behind the other.
        clickInRow(cards, 0, R.id.btn_cancel)
        waitUntil("the card gone") { card("card-visa-ana") == null && !texts(cards).contains("Visa 1111") }

        // Sets the processor to approve, so the card page submitted below ends on its ok result.
        processorPays()
        click(cards, "Agregar tarjeta")
        // Peeking leaves the intent in the queue, so started can still find it on the next line.
        waitUntil("the card page") { shadowOf(cards).peekNextStartedActivity() != null }
        val page = started(cards, PaymentActivity::class.java)
        submitWebPage(page, """{"card_number":"4000 0566 5566 5556","alias":"Visa trabajo"}""")
        // Hands the payment page's result back to the cards screen, which then lists the new card
        // by its alias and by its masked number: 4000 0566 5566 5556 keeps its first six digits,
        // 400005, and its last four, 5556.
        returnResult(page, cards)
        waitForText(cards, "Visa trabajo")
        assertTrue(texts(cards).contains("400005******5556"))
    }

    @Test
    fun paymentMethods_leadToPayingByQr() {
        val activity = home()
        // Navigates straight to the payment-methods destination instead of tapping through home.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_paymentMethodsFragment)
        waitForDestination(activity, R.id.paymentMethodsFragment)
        click(activity, "Paga con Astra Pay")
        val cards = started(activity, CardsActivity::class.java)
        // The cards screen is told through the from extra that it was opened for a QR payment.
        assertEquals("pago_qr", cards.intent.getStringExtra("from"))
        waitForText(cards, "Visa 1111")
    }

    @Test
    fun createAndChangeThePin() {
        // Sets the app's require_pin flag on the server before myCards launches the app.
        ApiServer.state.app.addProperty("require_pin", true)
        val cards = myCards()
        click(cards, "PIN de seguridad")
        val options = started(cards, OptionsPinSecurityActivity::class.java)
        click(options, "Crear PIN de seguridad")
        val create = started(options, HandlePinSecurityActivity::class.java)
        typeDigits(create, "123456")
        click(create, R.id.createButton)
        waitUntil("the PIN created") { pin() == "123456" }

        // Opens a new PIN screen in modify_pin mode: the first submission is the current PIN and
        // the second is the new one.
        val change = launch(HandlePinSecurityActivity::class.java) { putExtra("mode", "modify_pin") }.get()
        // Types the same digits into the PIN field and its confirmation, then submits.
        fun twice(pin: String) {
            change.findViewById<EditText>(R.id.et_pin).setText(pin)
            change.findViewById<EditText>(R.id.et_confirmPin).setText(pin)
            click(change, R.id.createButton)
        }
        twice("123456")
        // The new-PIN prompt appears only after the current PIN has been accepted.
        waitForText(change, change.getString(R.string.newPinSecurity))
        twice("654321")
        waitUntil("the PIN changed") { pin() == "654321" }
    }

    @Test
    fun enterThePin_aWrongOneIsRefused() {
        // Seeds a known PIN for the seed user on the server; the with block puts the PlacesRoutes
        // members in scope for setPin.
        with(PlacesRoutes) { ApiServer.state.setPin(ApiServer.state.userByEmail("ana@example.com")!!, "135790") }
        signIn()
        val enter = launch(EnterPinSecurityActivity::class.java) { putExtra(EnterPinSecurityActivity.EXTRA_TITLE, "Pago con QR") }.get()
        // A wrong PIN must show the WRONG_PIN message and leave the screen open.
        typeDigits(enter, "111111")
        waitForText(enter, PlacesRoutes.WRONG_PIN)
        assertFalse(enter.isFinishing)

        typeDigits(enter, "135790")
        // The right PIN finishes the screen, and the result must be RESULT_OK.
        waitUntil("the PIN accepted") { enter.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(enter).resultCode)
    }
}
