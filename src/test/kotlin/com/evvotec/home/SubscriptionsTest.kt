/*
 * Covers subscriptions in the multi-company app: the list and detail reached through company(),
 * cancelling, and configuring a new product subscription. The last test skips the product screens.
 * It fetches a place and a cart straight from the stub server, puts them in the session, then
 * walks the options, summary and payment hand-off through started intents. Choices made on screen
 * are checked in session.paymentCart, and the cancellation in the server's stored subscription.
 */
package com.evvotec.home

import com.evvotec.R
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.home
import com.evvotec.util.FromPayment
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity
import com.evvotec.view.subscriptions.SubscriptionOptionsActivity
import com.evvotec.view.subscriptions.SubscriptionResumeActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Subscriptions: my subscriptions, one's detail and cancelling it, configuring a product subscription and confirming it. */
class SubscriptionsTest : MultisiteAppTest() {

    /**
     * Calls the stub server's answer function directly with an Authorization header, without going
     * through the app, and returns the answer's body, which must not be null.
     */
    private fun server(method: String, path: String, body: String = "") =
        ApiServer.answer(method, path, emptyMap(), mapOf("Authorization" to "Token tok-ana-0001"), body).body!!

    /**
     * Opens the subscriptions list from a company's detail and waits for the seed subscription's
     * line.
     */
    private fun mySubscriptions() = company("Marca Ejemplo").also {
        click(it, "Mis suscripciones")
        waitForDestination(it, R.id.subscriptionsListFragment)
        waitForText(it, "2 Café americano")
    }

    @Test
    fun listMySubscriptions() {
        val activity = mySubscriptions()
        // The list shows the days abbreviated, while the detail below spells them out.
        assertTrue(texts(activity).containsAll(listOf("Lun,Mie", "01 de diciembre", "Ver")))
    }

    @Test
    fun subscriptionDetailAndCancel() {
        val activity = mySubscriptions()
        click(activity, "Ver")
        waitForDestination(activity, R.id.subscriptionsDetailFragment)
        waitForText(activity, "Recojo en tienda")
        assertTrue(texts(activity).contains("Lunes, Miércoles"))
        click(activity, "Cancelar suscripción")
        click(activity, "Confirmar")
        waitForText(activity, "Suscripción Cancelada")
        val stored = ApiServer.state.home.getAsJsonArray("subscriptions")[0].asJsonObject
        // The server records the cancellation as made by the user.
        assertEquals("canceled_by_user", stored.get("status").asString)
    }

    @Test
    fun configureAProductSubscriptionAndConfirmIt() {
        signIn()
        // The place and the cart lines are parsed with Gson into the app's models; the cart comes
        // from a POST for two of prd-cafe at plc-larco.
        val place = Gson().fromJson(server("GET", "/v7/places/").asJsonObject.getAsJsonArray("results")
            .first { it.asJsonObject.get("uid").asString == "plc-larco" }, Place::class.java)
        val lines = Gson().fromJson(server("POST", "/v5/me/shopping-cart/", """{"place":"plc-larco","products":[{"uid":"prd-cafe","quantity":2}]}"""),
            PaymentCart::class.java).products
        session.paymentCart = PaymentCart(lines, place)   // as the product list leaves it
        val options = launch(SubscriptionOptionsActivity::class.java).get()
        click(options, "Lunes")
        click(options, "Viernes")
        click(options, "Recojo en tienda")
        click(options, "08:00")
        shadowOf(options).clickMenuItem(R.id.menu_next)
        // Monday and Friday become frequency uids "0" and "4", so days are counted from Monday as
        // 0.
        assertEquals(listOf("0", "4"), session.paymentCart.subscriptionInfo!!.frequency!!.map { it.uid })
        // The 08:00 slot belongs to the range si-manana.
        assertEquals("si-manana", session.paymentCart.subscriptionInfo!!.range!!.uid)

        // The summary is built from the intent started by the next menu item.
        val resume = Robolectric.buildActivity(SubscriptionResumeActivity::class.java, shadowOf(options).nextStartedActivity).setup().get()
        waitForText(resume, "Lunes,Viernes")
        waitForText(resume, "Recojo en tienda")
        click(resume, "Continuar")
        val payment = shadowOf(resume).nextStartedActivity
        assertEquals(PaymentShoppingCartActivity::class.java.name, payment.component!!.className)
        // The payment screen is told it comes from a subscription.
        assertEquals(FromPayment.SUBSCRIPTION.uid, payment.getStringExtra("from"))
    }
}
