/*
 * Walks the self-service fuel purchase at Estación Javier Prado from the home screen. selfService
 * opens the station, completes the user's data, accepts the terms and waits for the autoservice
 * destination, and fillPurchase picks pump, product, amount and receipt type. The processor
 * declines unless a test approves it before starting. The purchase is then read from the places
 * data, and the web payment page is driven through its own activity.
 */
package com.evvotec.places

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.autoservice.PaymentActivity
import com.evvotec.presentation.autoservice.card.CardsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Autoservice: the self-service terms, buying fuel at a pump (declined unless the processor pays), the web payment page. */
class AutoserviceTest : PlacesAppTest() {

    /** From home, at the station: its detail, the data the purchase needs, the terms, then the purchase screen. */
    private fun selfService(): BaseMainActivity {
        // Starts from home so the station's detail and terms run as a user meets them.
        val activity = home()
        openSelfService(activity)
        waitForText(activity, "Ir a autoservicio")
        click(activity, "Ir a autoservicio")
        // The purchase needs the user's data, so the completion steps run before the terms.
        throughCompleteInfo(activity)
        click(activity, "Aceptar")
        waitForDestination(activity, R.id.autoserviceFragment)
        return activity
    }

    /** Pump 1, Gasohol 90, S/ 20, a receipt with the user's data: the screen then shows the price. */
    private fun fillPurchase(activity: BaseMainActivity) {
        clickItem(activity, R.id.rv_pumps, 0)
        clickItem(activity, R.id.rv_products, 0)
        click(activity, "S/ 20")
        click(activity, "Boleta")
        // Advances the main looper three seconds so delayed work has run before the price is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("the price") { textOf(activity, R.id.txt_importe_igv) == "S/ 20.0" }
        // The preselected card is Visa 1111.
        assertEquals("Visa 1111", textOf(activity, R.id.txt_medio_pago))
    }

    @Test
    fun acceptTheTerms_opensThePurchaseAtTheStation() {
        val activity = selfService()
        // Waits until the station's pump list holds three pumps.
        waitUntil("the free pumps of the station") { activity.findViewById<RecyclerView>(R.id.rv_pumps).adapter?.itemCount == 3 }
        assertEquals("Estación Javier Prado", activity.placeSelected.name)
    }

    @Test
    fun buyFuel_isDeclinedByDefault() {
        val activity = selfService()
        fillPurchase(activity)
        click(activity, "Pagar")
        waitForText(activity, "¡Algo salió mal con tu pago!")
        // The newest purchase is the one just made.
        val purchase = places.getAsJsonArray("purchases").map { it.asJsonObject }.last()
        assertEquals("REJECTED", purchase.get("status").asString)
    }

    @Test
    fun buyFuel_paid() {
        // Approval is set before the screen starts.
        processorPays()
        val activity = selfService()
        fillPurchase(activity)
        click(activity, "Pagar")
        waitForText(activity, "¡Bien! Tu pago ha sido confirmado :)")
        val purchase = places.getAsJsonArray("purchases").map { it.asJsonObject }.last()
        // Status, station and pump come from the newest purchase.
        assertEquals(listOf("APPROVED", "pl-javier-prado", "1"),
            listOf(purchase.get("status").asString, purchase.get("place").asString, purchase.get("supply").asString))
    }

    @Test
    fun finishThePaymentInTheWebPage() {
        processorPays()
        val activity = selfService()
        fillPurchase(activity)
        click(activity, "Seleccionar tarjeta")
        val cards = started(activity, CardsActivity::class.java)
        waitForText(cards, "Mastercard 4444")
        click(cards, "Mastercard 4444")
        // The chosen card is handed back, replacing Visa 1111.
        returnResult(cards, activity)
        assertEquals("Mastercard 4444", textOf(activity, R.id.txt_medio_pago))

        click(activity, "Pagar")
        // With this card, paying opens a web payment page.
        waitUntil("the payment page") { shadowOf(activity).peekNextStartedActivity() != null }
        val page = started(activity, PaymentActivity::class.java)
        submitWebPage(page)
        // Submitting the page finishes it.
        assertTrue(page.isFinishing)
        returnResult(page, activity)
        waitForText(activity, "¡Bien! Tu pago ha sido confirmado :)")
    }

    @Test
    fun thePaymentPageClosesByItsBackIcon() {
        // about:blank loads no payment page, so only the back icon is tested.
        val page = launch(PaymentActivity::class.java) { putExtra(PaymentActivity.EXTRA_URL_PAYMENT, "about:blank") }.get()
        click(page, R.id.paymentBackImageView)
        assertTrue(page.isFinishing)
    }
}
