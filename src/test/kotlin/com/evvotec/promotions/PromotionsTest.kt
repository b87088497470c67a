/*
 * Walks through the promotions features from the bottom-navigation tab. It covers browsing by
 * section, text search, filters, and the detail with its terms and related offers. It also covers
 * coupon, QR, barcode and external codes, the lead and transfer forms, redemptions, completing a
 * missing document, raffles, locality search, and the confirmation after an offer is validated.
 * Most tests start from promotions or detail and follow each started activity with opened, which
 * builds it from the intent the screen queued. Server effects are checked by reading ApiServer's
 * in-memory data, and some tests edit that data first so the app loads the changed values.
 */
package com.evvotec.promotions

import android.app.Activity
import android.content.Intent
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.ProgramPromotion
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.program_promotions.codes.CodesPromotionActivity
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.obj
import com.evvotec.stubs.str
import com.evvotec.view.common.TextActivity
import com.evvotec.view.complete_data.activities.CompleteDataOptionalActivity
import com.evvotec.view.leads.activities.DynamicFormActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.activities.ListProgramPromotionsActivity
import com.evvotec.view.qr.ShowSuccessCodeActivity
import com.evvotec.view.raffles.activities.RaffleDetailActivity
import com.evvotec.view.redemptions.activities.ListRedemptionsActivity
import com.evvotec.view.search.activities.LocalitiesActivity
import com.evvotec.view.search.activities.SearchActivity
import com.evvotec.view.transfer.activities.TransferFormActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Promotions, each from the launcher: home → Descuentos → … */
class PromotionsTest : AppTest() {

    /**
     * Opens the app signed in and switches the bottom navigation to promotions; the pizza
     * promotion's title appearing shows that the list has loaded.
     */
    private fun promotions(): BaseMainActivity {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.programPromotionsFragment
        waitForText(activity, "2x1 en pizzas familiares")
        return activity
    }

    /** Scrolls the list down, as the user does, until the row with [text] is on screen. */
    private fun scrollTo(activity: Activity, list: Int, text: String) {
        val rv = activity.findViewById<RecyclerView>(list)
        // Tries each position in turn and idles 20 ms after each scroll so the row can be bound,
        // stopping at the first position where the text is found; with no adapter or no items
        // there is nothing to try, so the wait keeps polling.
        waitUntil("\"$text\" in the list") {
            (0 until (rv.adapter?.itemCount ?: 0)).any { i ->
                rv.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                findByText(rv, text) != null
            }
        }
    }

    /**
     * Returns the number of promotions in the list, or null before the list has an adapter.
     */
    private fun count(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_promotions).adapter?.itemCount

    /**
     * Opens a promotion's detail by its title, scrolling to it first because it may be off screen.
     */
    private fun detail(title: String): BaseMainActivity = promotions().also {
        scrollTo(it, R.id.rv_promotions, title)
        click(it, title)
        waitForDestination(it, R.id.detailPromotionFragment)
        waitForText(it, title)
    }

    /** The activity the screen started (by startActivity or ForResult), launched as Android would. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitUntil("start of ${type.simpleName}") {
            // Takes intents from the started queue until one of the wanted type comes up, so
            // intents queued before the match are consumed as well.
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Sets the text directly rather than typing it key by key.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Joins all the screen's texts into one string for contains checks.
     */
    private fun shown(activity: Activity) = texts(activity).joinToString(" | ")

    @Test
    fun browseBySectionAndSearch() {
        val activity = promotions()
        click(activity, "Entretenimiento")
        // The Entretenimiento section holds two promotions, and searching for masaje then narrows
        // the list to one.
        waitUntil("the section's two") { count(activity) == 2 && shown(activity).contains("Entrada 2D a S/ 10") }
        type(activity, R.id.etSearch, "masaje")
        // Advances the main looper by 600 ms, so a search delayed after typing can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitUntil("only the spa") { count(activity) == 1 && shown(activity).contains("Masaje relajante") }
    }

    @Test
    fun filterBySection_thenClearTheFilter() {
        val activity = promotions()
        click(activity, "Comida")
        waitUntil("the section's two") { count(activity) == 2 }
        click(activity, R.id.icFilter)
        waitForDestination(activity, R.id.filter)
        waitForText(activity, "Café")
        click(activity, "Café")
        // Applying the filter goes back to the list, which should then hold only the café
        // promotion.
        click(activity, R.id.btn_filters)
        waitForDestination(activity, R.id.programPromotionsFragment)
        waitUntil("only the café") { count(activity) == 1 && shown(activity).contains("Café americano gratis") }
        click(activity, R.id.icFilter)
        waitForDestination(activity, R.id.filter)
        shadowOf(activity).clickMenuItem(R.id.menu_reload)   // "Limpiar"
        // Applying with the filter cleared restores the section's two promotions.
        click(activity, R.id.btn_filters)
        waitForDestination(activity, R.id.programPromotionsFragment)
        waitUntil("the section's two again") { count(activity) == 2 }
    }

    @Test
    fun detailShowsTermsAndRelatedOffers() {
        val activity = detail("2x1 en pizzas familiares")
        waitForText(activity, "Pizzería Roma")
        waitForText(activity, "Café americano gratis")
        // The terms screen opens as a TextActivity showing the promotion's conditions.
        click(activity, R.id.tv_btn_terms_conditions)
        val terms = opened(activity, TextActivity::class.java)
        waitForText(terms, "Válido de lunes a jueves")
    }

    @Test
    fun aCouponPromotionShowsItsCodeOnBothDetails() {
        // Before the app loads them, gives the pizza and café promotions an unredeemed coupon
        // whose code is "CUP-" followed by the uid.
        ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("items").map { it.asJsonObject }
            .filter { it.str("uid") == "pp-pizza" || it.str("uid") == "pp-cafe" }
            .forEach { it.addProperty("used_coupon", true); it.add("coupon", obj("code" to "CUP-" + it.str("uid"), "is_redeemed" to false)) }
        val activity = detail("2x1 en pizzas familiares")
        waitForText(activity, "CUP-pp-pizza")
        click(activity, "Café americano gratis")
        val offer = opened(activity, DetailOfferActivity::class.java)
        // The older detail screen shows its coupon block for the related café offer.
        waitUntil("the old detail's coupon block") { offer.findViewById<View>(R.id.ll_coupon).isShown }
    }

    @Test
    fun getTheCodeAsQrOrBarcode() {
        val activity = detail("2x1 en pizzas familiares")
        click(activity, R.id.btn_exchange)
        val qr = opened(activity, PromotionExchangeActivity::class.java)
        // The first QR code on the server: the screen must show its uid and receive its qr image
        // data unchanged in the content extra.
        val code = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("qr_codes")[0].asJsonObject
        assertEquals("QR", qr.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(code.str("uid"), qr.findViewById<TextView>(R.id.codeTextview).text.toString())
        assertTrue(qr.intent.getStringExtra("content")!!.startsWith("data:image/png;base64,"))   // the code's own QR image
        assertEquals(code.str("qr"), qr.intent.getStringExtra("content"))

        // Builds a barcode exchange straight from extras; a validation_by of BARCODE_128C must
        // give the "Barras" title and a drawn image of the code.
        val barcode = Robolectric.buildActivity(PromotionExchangeActivity::class.java, Intent(context, PromotionExchangeActivity::class.java)
            .putExtra("validation_by", "BARCODE_128C").putExtra("code", "CAFE-42").putExtra("show_raw_code", true)).setup().get()
        assertEquals("Barras", barcode.findViewById<TextView>(R.id.tv_title).text.toString())
        assertNotNull(barcode.findViewById<ImageView>(R.id.codeImageview).drawable)
    }

    @Test
    fun pickOrGenerateAnExternalCode() {
        val activity = detail("Entrada 2D a S/ 10")
        click(activity, R.id.btn_exchange)
        // The first exchange opens the code straight away; the second opens a list of codes, and
        // picking that same code opens it again.
        assertEquals("CINE-1001", opened(activity, PromotionExchangeActivity::class.java).intent.getStringExtra("code"))
        click(activity, R.id.btn_exchange)
        val codes = opened(activity, CodesPromotionActivity::class.java)
        waitForText(codes, "CINE-1001")
        click(codes, "CINE-1001")
        assertEquals("CINE-1001", opened(codes, PromotionExchangeActivity::class.java).intent.getStringExtra("code"))
    }

    @Test
    fun oldOfferDetailFromARelatedOffer() {
        val activity = detail("2x1 en pizzas familiares")
        click(activity, "Café americano gratis")
        val offer = opened(activity, DetailOfferActivity::class.java)
        waitForText(offer, "Café Tostado")
        waitForText(offer, "2x1 en pizzas familiares")
    }

    @Test
    fun imInterestedLeadForm() {
        val activity = detail("Masaje relajante con 30% de descuento")
        click(activity, "Estoy Interesado(a)")
        val form = opened(activity, DynamicFormActivity::class.java)
        waitForText(form, "Reserva tu masaje")
        // Fills the first two form rows by child index, name and then phone, so both rows must
        // already be laid out.
        val fields = form.findViewById<RecyclerView>(R.id.rv_form)
        (fields.getChildAt(0).findViewById<EditText>(R.id.et_item)).setText("Ana Torres")
        (fields.getChildAt(1).findViewById<EditText>(R.id.et_item)).setText("987654321")
        click(form, R.id.btn_send)
        waitUntil("lead sent") { form.isFinishing }
        // The server stores the lead with the promotion's uid and its answers keyed by field, here
        // phone.
        val lead = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("leads")[0].asJsonObject
        assertEquals("pp-spa", lead.str("promotion"))
        assertEquals("987654321", lead.getAsJsonObject("answers").str("phone"))
    }

    /**
     * Fills every transfer field except the document number, which each test sets to choose the
     * outcome.
     */
    private fun transferForm(): TransferFormActivity {
        val activity = detail("Lavado completo gratis")
        click(activity, R.id.btn_transfer)
        return opened(activity, TransferFormActivity::class.java).also { form ->
            type(form, R.id.et_first_name, "Luis")
            type(form, R.id.et_last_name, "Rojas")
            type(form, R.id.et_email, "luis@example.com")
            type(form, R.id.et_repeat_email, "luis@example.com")
        }
    }

    @Test
    fun transferABenefitToAMember() {
        val form = transferForm()
        // The server knows 45678912 as a member, so the form finishes and a transfer is recorded.
        type(form, R.id.et_document_number, "45678912")
        click(form, R.id.btn_send)
        waitUntil("transferred") { form.isFinishing }
        val transfer = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("transfers")[0].asJsonObject
        assertEquals("45678912", transfer.str("document_number"))
    }

    @Test
    fun transferToAnUnknownDocumentIsRefused() {
        val form = transferForm()
        // The server rejects an unknown document, so the form stays open and shows its message.
        type(form, R.id.et_document_number, "11111111")
        click(form, R.id.btn_send)
        waitForText(form, "No existe un miembro con este documento.")
        assertFalse(form.isFinishing)
    }

    @Test
    fun redemptionsOfAPurchasedPromotion() {
        // Dates the first redemption three minutes ago in the pattern the server data uses, so the
        // list can show "hace 3 minutos".
        val minutesAgo = LocalDateTime.now().minusMinutes(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
        ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("redemptions")[0].asJsonObject.addProperty("created_at", minutesAgo)
        val activity = promotions()
        click(activity, "Tu auto")
        // The Tu auto section holds three promotions.
        waitUntil("the section's three") { count(activity) == 3 }
        // A gift card's row is its picture alone (no title): the second one of the section
        val rv = activity.findViewById<RecyclerView>(R.id.rv_promotions)
        // With no title to click, row 1 is scrolled into view and tapped through its view holder
        // once bound.
        rv.scrollToPosition(1)
        waitUntil("the gift card's row") { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The detail shows how many of this promotion the user has bought, and tv_movements opens
        // their redemptions.
        waitForText(activity, "Has adquirido 2 promoción")
        click(activity, R.id.tv_movements)
        val list = opened(activity, ListRedemptionsActivity::class.java)
        waitForText(list, "Av. Benavides 1200, Miraflores")
        waitForText(list, "S/60.00")
        waitForText(list, "hace 3 minutos")
    }

    @Test
    fun completeTheMissingDocument() {
        // Removes the user's document on the server, so the promotion detail offers the
        // complete-info link.
        ApiServer.state.userByEmail("ana@example.com")!!.remove("document_number")
        session.closeCompleteData = true // she skipped the complete-info step at the start
        val activity = detail("2x1 en pizzas familiares")
        click(activity, R.id.ll_complete_info)
        val complete = opened(activity, CompleteDataOptionalActivity::class.java)
        type(complete, R.id.et_dni, "12345678")
        click(complete, R.id.btn_register)
        waitUntil("document saved") { complete.isFinishing }
        assertEquals("12345678", ApiServer.state.userByEmail("ana@example.com")!!.str("document_number"))
        // The session's user must report a document as well, not only the server record.
        assertTrue(session.userBederr!!.hasDocument())
    }

    @Test
    fun enterAPromotionsRaffle() {
        val activity = detail("Sorteo de un año de combustible")
        click(activity, "Registrar código")
        val raffle = opened(activity, RaffleDetailActivity::class.java)
        waitForText(raffle, "Ingresa el código de tu boleta de compra.")
        type(raffle, R.id.et_code, "BOL-5002")
        type(raffle, R.id.et_tel, "987654321")
        // The hint changes once the areas have loaded, so the city picker then has items.
        waitUntil("areas") { raffle.findViewById<TextInputLayout>(R.id.input_layout_city).hint == "Escoger localidad" }
        // Tapping the city field opens a dialog, and the next line picks its first item.
        click(raffle, R.id.et_city)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        click(raffle, "Registrar código")
        // raffle_entries may be absent before the first entry, which is why its size is read
        // null-safely.
        waitUntil("registered") { ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("raffle_entries")?.size() == 1 }
        waitUntil("the success shown (it empties the code)") { raffle.findViewById<EditText>(R.id.et_code).text.isEmpty() }
        type(raffle, R.id.et_code, "BOL-9999")
        click(raffle, "Registrar código")
        // A second code that is not valid is refused with the server's message.
        waitForText(raffle, "El código ingresado no es válido.")
    }

    @Test
    fun searchPromotionsByTextAndLocality() {
        signIn()
        waitForDestination(launchApp(), R.id.homeFragment)
        val search = launch(SearchActivity::class.java).get()
        click(search, R.id.tv_btn_localities)
        val localities = opened(search, LocalitiesActivity::class.java)
        waitForText(localities, "Surco")
        click(localities, "Miraflores")
        // Localities was opened for a result, so its result is fed back to search by hand.
        shadowOf(search).receiveResult(localities.intent, Activity.RESULT_OK, shadowOf(localities).resultIntent)
        waitForText(search, "Miraflores")
        // Submitting the query opens the results list, which must hold the car-wash promotion but
        // not the pizza one; a locality request must also have been made on the way.
        search.findViewById<SearchView>(R.id.search_view).setQuery("lavado", true)
        val list = opened(search, ListProgramPromotionsActivity::class.java)
        waitForText(list, "Lavado completo gratis")
        assertFalse(shown(list).contains("2x1 en pizzas"))
        assertTrue(ApiServer.calls.any { it.startsWith("GET /v4/localities/") })
    }

    @Test
    fun confirmationAfterTheOfferIsValidated() {
        signIn()
        // The offer is passed as a ProgramPromotion serialised by Gson; the screen then greets the
        // signed-in user by name and shows their document.
        val offer = Gson().toJson(ProgramPromotion(uid = "pp-pizza", title = "2x1 en pizzas familiares"))
        val done = launch(ShowSuccessCodeActivity::class.java) { putExtra("offer", offer) }.get()
        waitForText(done, "¡Felicidades Ana acabas de usar tu descuento!")
        waitForText(done, "DNI: 12345678")
    }
}
