package com.evvotec.promotions

import android.app.Activity
import android.content.Intent
import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.ProgramPromotion
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.program_promotions.codes.CodesPromotionActivity
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeActivity
import com.evvotec.stubs.ApiServer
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Promotions jobs 1–14 (9 is the payments issue's), each from the launcher: home → Descuentos → … */
class PromotionsTest : AppTest() {

    private fun promotions(): BaseMainActivity {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.programPromotionsFragment
        waitForText(activity, "2x1 en pizzas familiares")
        return activity
    }

    private fun detail(title: String): BaseMainActivity = promotions().also {
        click(it, title)
        waitForDestination(it, R.id.detailPromotionFragment)
        waitForText(it, title)
    }

    /** The activity the screen started (by startActivity or ForResult), launched as Android would. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitUntil("start of ${type.simpleName}") {
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun typed(activity: Activity) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun shown(activity: Activity) = texts(activity).joinToString(" | ")

    @Test
    fun browseBySectionAndSearch() {
        val activity = promotions()
        click(activity, "Entretenimiento")
        waitForText(activity, "Entrada 2D a S/ 10")
        assertFalse(shown(activity).contains("2x1 en pizzas"))
        type(activity, R.id.etSearch, "masaje")
        typed(activity)
        waitUntil("only the spa") { shown(activity).contains("Masaje relajante") && !shown(activity).contains("Entrada 2D") }
    }


    @Test
    fun detailShowsTermsAndRelatedOffers() {
        val activity = detail("2x1 en pizzas familiares")
        waitForText(activity, "Pizzería Roma")
        waitForText(activity, "Café americano gratis")
        click(activity, R.id.tv_btn_terms_conditions)
        val terms = opened(activity, TextActivity::class.java)
        waitForText(terms, "Válido de lunes a jueves")
    }

    @Test
    fun getTheCodeAsQrOrBarcode() {
        val activity = detail("2x1 en pizzas familiares")
        click(activity, R.id.btn_exchange)
        val qr = opened(activity, PromotionExchangeActivity::class.java)
        val code = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("qr_codes")[0].asJsonObject.str("uid")!!
        assertEquals("QR", qr.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(code, qr.findViewById<TextView>(R.id.codeTextview).text.toString())

        val barcode = Robolectric.buildActivity(PromotionExchangeActivity::class.java, Intent(context, PromotionExchangeActivity::class.java)
            .putExtra("validation_by", "BARCODE_128C").putExtra("code", "CAFE-42").putExtra("show_raw_code", true)).setup().get()
        assertEquals("Barras", barcode.findViewById<TextView>(R.id.tv_title).text.toString())
        assertNotNull(barcode.findViewById<ImageView>(R.id.codeImageview).drawable)
    }


    @Test
    fun oldOfferDetailFromARelatedOffer() {
        val activity = detail("2x1 en pizzas familiares")
        click(activity, "Café americano gratis")
        val offer = opened(activity, DetailOfferActivity::class.java)
        waitForText(offer, "Café Tostado")
        waitForText(offer, "2x1 en pizzas familiares")
    }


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
    fun searchPromotionsByTextAndLocality() {
        signIn()
        waitForDestination(launchApp(), R.id.homeFragment)
        val search = launch(SearchActivity::class.java).get()
        click(search, R.id.tv_btn_localities)
        val localities = opened(search, LocalitiesActivity::class.java)
        waitForText(localities, "Surco")
        click(localities, "Miraflores")
        shadowOf(search).receiveResult(localities.intent, Activity.RESULT_OK, shadowOf(localities).resultIntent)
        waitForText(search, "Miraflores")
        search.findViewById<SearchView>(R.id.search_view).setQuery("lavado", true)
        val list = opened(search, ListProgramPromotionsActivity::class.java)
        waitForText(list, "Lavado completo gratis")
        assertFalse(shown(list).contains("2x1 en pizzas"))
        assertTrue(ApiServer.calls.any { it.startsWith("GET /v4/localities/") })
    }

    @Test
    fun confirmationAfterTheOfferIsValidated() {
        signIn()
        val offer = Gson().toJson(ProgramPromotion(uid = "pp-pizza", title = "2x1 en pizzas familiares"))
        val done = launch(ShowSuccessCodeActivity::class.java) { putExtra("offer", offer) }.get()
        waitForText(done, "¡Felicidades Ana acabas de usar tu descuento!")
        waitForText(done, "DNI: 12345678")
    }
}
