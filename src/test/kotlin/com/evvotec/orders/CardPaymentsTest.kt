/*
 * Pays by card for things outside the shopping cart: a gift-card promotion bought twice, and a
 * product subscription. Both build their data by calling the API stub directly with the user's
 * token, put it in the session or an intent, and open the screen that leads to the card payment.
 * pay builds the payment screen from the caller's pending intent, fills the card form, makes the
 * processor approve, pays, and expects RESULT_OK. The server's state then shows what was charged.
 */
package com.evvotec.orders

import android.app.Activity
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.BenefitProgram
import com.evvotec.models.IntervalSubscription
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.models.SelectedDay
import com.evvotec.models.SubscriptionInfo
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.OrderRoutes
import com.evvotec.util.DeliveryMethods
import com.evvotec.view.payments.activities.DetailPaymentActivity
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity
import com.evvotec.view.subscriptions.SubscriptionResumeActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Paying by card outside the cart: a promotion, and a product subscription. */
class CardPaymentsTest : AppTest() {

    /**
     * Calls the stub as the signed-in user, bypassing the app; !! fails the test if the route
     * returns no body.
     */
    private fun server(method: String, path: String, query: Map<String, String> = emptyMap(), body: String = "") =
        ApiServer.answer(method, path, query, mapOf("Authorization" to "Token tok-ana-0001"), body).body!!

    private fun pay(from: Activity): Activity {
        // Only peeks at the intent, so the caller must consume it before a second payment or the
        // first intent is built again.
        val activity = Robolectric.buildActivity(PaymentShoppingCartActivity::class.java, shadowOf(from).peekNextStartedActivity()).setup().get()
        Cards.fill(activity)
        // Approval is switched on before paying, because the processor declines by default.
        Cards.processorPays()
        click(activity, "Pagar")
        waitUntil("paid") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return activity
    }

    @Test
    fun payAPromotionByCard() {
        signIn()
        session.defaultBenefitProgram = Gson().fromJson(server("GET", "/v5/me/programs/j8DeEW/"), BenefitProgram::class.java)
        val promotion = server("GET", "/v5/me/programs/j8DeEW/promotions/pp-giftcard/")
        val detail = launch(DetailPaymentActivity::class.java) { putExtra("promotion", promotion.toString()) }.get()
        waitForText(detail, "S/ 100.0")
        click(detail, R.id.btn_send)
        val paid = pay(detail)
        assertEquals(OrderRoutes.PAID, shadowOf(paid).resultIntent.getStringExtra("msg"))
        // Re-read on each call; single fails if there is no record or more than one for this user
        // and promotion, so repeat purchases must raise one record's quantity.
        fun purchase() = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("purchases")
            .map { it.asJsonObject }.single { it.get("user").asString == "ana@example.com" && it.get("promotion").asString == "pp-giftcard" }
        // The first payment leaves the count at 3.
        assertEquals(3, purchase().get("quantity").asInt)
        // Consumes the first payment intent so pay below picks up the one from the second tap.
        shadowOf(detail).nextStartedActivity
        click(detail, R.id.btn_send)   // bought again: one more
        pay(detail)
        // One more purchase raises the same record from 3 to 4.
        assertEquals(4, purchase().get("quantity").asInt)
    }

    @Test
    fun confirmAndPayAProductSubscription() {
        signIn()
        val place = Gson().fromJson(server("GET", "/v7/places/").asJsonObject.getAsJsonArray("results")[0], Place::class.java)
        // The cart route is used only to get product lines in the app's model for one prd-cafe.
        val lines = Gson().fromJson(server("POST", "/v5/me/shopping-cart/", body = """{"place":"plc-larco","products":[{"uid":"prd-cafe","quantity":1}]}"""),
            PaymentCart::class.java).products
        // Pickup comes from the place's subscription delivery methods; days "0" and "2" are the
        // ids checked below as the frequency.
        session.paymentCart = PaymentCart(lines, place, place.subscription_delivery_methods.first { it.uid == DeliveryMethods.PICKUP.uid },
            subscriptionInfo = SubscriptionInfo(listOf(SelectedDay("0", "Lunes"), SelectedDay("2", "Miercoles")), IntervalSubscription("si-manana", "10:00:00", "08:00:00")))
        val resume = launch(SubscriptionResumeActivity::class.java).get()
        // The chosen day names are shown joined by a comma with no space.
        waitForText(resume, "Lunes,Miercoles")
        waitForText(resume, "S/12.00")
        click(resume, "Continuar")
        pay(resume)
        val subscription = ApiServer.state.data.getAsJsonArray("subscriptions").single().asJsonObject
        // Day ids travel as integers, in the order chosen.
        assertEquals(listOf(0, 2), subscription.getAsJsonArray("frequency").map { it.asInt })
        assertEquals("prd-cafe", subscription.getAsJsonArray("subscription_products")[0].asJsonObject.getAsJsonObject("product").get("uid").asString)
        // The stored start is the third IntervalSubscription argument, not the second.
        assertEquals("08:00:00", subscription.get("pickup_scheduled_starts").asString)
    }
}
