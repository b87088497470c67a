/*
 * Follows a QR payment from the home shortcut through choosing a card, scanning and paying, then
 * checks the purchase the server recorded. The scanner's result is handed back to the cards screen
 * with returnResult, and only after that does the cards screen start the pay screen. The QR
 * payload supplies the store, amount and invoice that the pay screen shows and that the server
 * stores with the purchase.
 */
package com.evvotec.places

import com.evvotec.R
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.qr.PayQRActivity
import com.evvotec.presentation.qr.ScanQRActivity
import com.evvotec.stubs.ScannerHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** QR: pay a merchant by scanning its QR, from the home shortcut, with a saved card. */
class QrPayTest : PlacesAppTest() {

    @Test
    fun payAMerchantByScanningItsQr() {
        // Approval is set before anything else, so the purchase is stored as APPROVED.
        processorPays()
        val activity = home()
        click(activity, "Paga con Acme Wallet")
        throughCompleteInfo(activity)
        val cards = started(activity, CardsActivity::class.java)
        waitForText(cards, "Visa 1111")
        click(cards, "Visa 1111")

        val scanner = started(cards, ScanQRActivity::class.java)
        // This is the JSON the scanner reads: the pay screen shows its store name and the amount
        // 25.5 as "25.50", and its invoice number becomes the purchase's qr_payment_code.
        ScannerHost.showQr("""{"_isClientCounted":false,"_store":"ST-0103","_nameStore":"Estación Miraflores","_amount":25.5,"_nFactura":"F001-000777","_nClient":""}""")
        ScannerHost.scan(scanner)
        returnResult(scanner, cards)

        val pay = started(cards, PayQRActivity::class.java)
        waitForText(pay, "Estación Miraflores")
        assertEquals("25.50", textOf(pay, R.id.amountTextview))
        click(pay, "Pagar")
        waitForDestination(pay, R.id.resumePaymentFragment, R.id.nav_pay_qr)
        waitForText(pay, "****1111")

        // The last purchase in the array is taken to be the one just made.
        val purchase = places.getAsJsonArray("purchases").map { it.asJsonObject }.last()
        assertEquals(listOf("QR", "APPROVED", "F001-000777"),
            listOf("kind", "status", "qr_payment_code").map { purchase.get(it).asString })
        // The transaction code the server assigned must appear on the summary screen.
        assertTrue(texts(pay).contains(purchase.get("transaction_code").asString))
    }
}
