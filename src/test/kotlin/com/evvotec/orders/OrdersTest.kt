/*
 * Walks the ordering flow at one place, from choosing the place to paying. Each test opens one
 * screen directly, preparing what earlier screens would have left: the cart saved on the server
 * and in the session, or the intent extras. Moving on is checked by peeking at the intent a screen
 * started, without consuming it, and paying screens are built from that intent. Server state is
 * read through the same API stub the app calls, or straight from its JSON data for orders.
 */
package com.evvotec.orders

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.PaymentCart
import com.evvotec.models.Place
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.OrderRoutes
import com.evvotec.util.DeliveryMethods
import com.evvotec.view.delivery.DeliveryActivity
import com.evvotec.view.delivery_methods.activities.DeliveryMethodActivity
import com.evvotec.view.payment_method.activities.PaymentMethodActivity
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity
import com.evvotec.view.pickup.activities.PickupActivity
import com.evvotec.view.places.activities.ListChoosePlacesActivity
import com.evvotec.view.products.activities.DetailProductActivity
import com.evvotec.view.products.activities.ListProductActivity
import com.evvotec.view.shopping_cart.activities.ShoppingCartActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Ordering from a place, each step from its activity's intent: place, products, cart, delivery or pickup, payment. */
class OrdersTest : AppTest() {

    /**
     * The signed-in user's header value; the server helper sends it with each call.
     */
    private val token = "Token tok-ana-0001"

    private fun server(method: String, path: String, query: Map<String, String> = emptyMap(), body: String = "") =
        ApiServer.answer(method, path, query, mapOf("Authorization" to token), body).body!!

    /**
     * Estación Larco as the places route returns it; first throws if it is missing.
     */
    private fun place(): Place = Gson().fromJson(server("GET", "/v7/places/").asJsonObject
        .getAsJsonArray("results").first { it.asJsonObject.get("uid").asString == "plc-larco" }, Place::class.java)

    /** The user's cart at Estación Larco: on the server (as a previous screen saved it) and in the session. */
    private fun cartWith(vararg lines: Pair<String, Int>, delivery: String? = null): PaymentCart {
        // Each pair is a product uid and its quantity, serialized in the shape the cart route
        // takes.
        val body = Gson().toJson(mapOf("place" to "plc-larco", "products" to lines.map { mapOf("uid" to it.first, "quantity" to it.second) }))
        val cart = Gson().fromJson(server("POST", "/v5/me/shopping-cart/", body = body), PaymentCart::class.java)
        // The place and delivery method are filled in locally, as the earlier screens would have
        // set them.
        cart.place = place()
        // Null when no method is asked for or the place has none with that uid.
        cart.deliveryMethod = cart.place!!.delivery_methods.firstOrNull { it.uid == delivery }
        // Screens read this cart, while the same lines are already saved on the server.
        session.paymentCart = cart
        return cart
    }

    /**
     * The server's view of the Larco cart, to check what screens saved.
     */
    private fun serverCart(): List<JsonObject> =
        server("GET", "/v5/me/shopping-cart/", mapOf("place_uid" to "plc-larco")).asJsonObject.getAsJsonArray("products").map { it.asJsonObject }

    /**
     * Peek only: repeated calls return the same intent, so a test can check its class and extras
     * separately.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun choosePlaceToOrderFrom() {
        signIn()
        val activity = launch(ListChoosePlacesActivity::class.java).get()
        waitForText(activity, "Estación Larco")
        // A place that sells no products is not offered.
        assertFalse(texts(activity).any { it.contains("Estación Primavera") })   // sells no products
        click(activity, "Estación Larco")
        // Next is a toolbar menu item, not a button, so it is clicked through the shadow.
        shadowOf(activity).clickMenuItem(R.id.menu_next)
        waitUntil("products opened") { started(activity) != null }
        assertEquals(ListProductActivity::class.java.name, started(activity)!!.component!!.className)
        assertEquals("plc-larco", started(activity)!!.getStringExtra("placeUid"))
        // Choosing the place also stores it in the session cart.
        assertEquals("plc-larco", session.paymentCart.place?.uid)
    }

    @Test
    fun browseProductsOfThePlace() {
        signIn()
        // An empty cart that already has its place.
        session.paymentCart = PaymentCart(arrayListOf(), place())
        val activity = launch(ListProductActivity::class.java) { putExtra("placeUid", "plc-larco") }.get()
        waitForText(activity, "Aceite Elite 5W30 4L")
        // The dropdown is opened only after the categories load.
        waitForText(activity, "Escoger una categoría")   // the categories have arrived
        click(activity, R.id.cv_select_category)
        click(activity, "Tienda")
        waitForText(activity, "Café americano")
        // The Tienda category hides the oil products.
        assertFalse(texts(activity).any { it.contains("Aceite") })
    }

    @Test
    fun productDetailAddsToCart() {
        signIn()
        session.paymentCart = PaymentCart(arrayListOf(), place())
        val product = server("GET", "/v5/places/plc-larco/products/prd-aceite-5w30/")
        val activity = launch(DetailProductActivity::class.java) {
            putExtra("product", product.toString()); putExtra("placeUid", "plc-larco")
        }.get()
        waitForText(activity, "Aceite sintético para motores gasolina y diésel.")
        // One tap on plus must leave 2 both on the server and in the session.
        click(activity, R.id.btn_plus)
        click(activity, R.id.btn_add_shopping_cart)
        waitUntil("saved") { activity.isFinishing }
        assertEquals(2, serverCart().single { it.get("uid").asString == "prd-aceite-5w30" }.get("quantity").asInt)
        assertEquals(2, session.paymentCart.products.single().quantity)
    }

    @Test
    fun reviewTheCart() {
        signIn()
        cartWith("prd-cafe" to 2, "prd-agua" to 1)
        val activity = launch(ShoppingCartActivity::class.java).get()
        waitForText(activity, "Café americano")
        // 2 coffees at S/ 6.00 plus the water make S/14.50, so the water costs S/ 2.50.
        assertTrue(texts(activity).contains("S/14.50"))
        click(activity, "Continuar")
        waitUntil("delivery methods opened") { started(activity) != null }
        assertEquals(DeliveryMethodActivity::class.java.name, started(activity)!!.component!!.className)
        // The server cart keeps the lines in the order they were added.
        assertEquals(listOf("prd-cafe", "prd-agua"), serverCart().map { it.get("uid").asString })
    }

    @Test
    fun backKeepsTheCartChangedAfterARotation() {
        signIn()
        cartWith("prd-cafe" to 2)
        val controller = launch(ShoppingCartActivity::class.java)
        waitForText(controller.get(), "Café americano")
        // Recreating stands for a rotation: the screen is a new instance rebuilt from saved state.
        val activity = controller.recreate().get()
        waitForText(activity, "Café americano")
        click(activity, R.id.btn_plus)
        activity.onBackPressed()
        // The 2 raised to 3 after the rotation must reach the session when going back.
        assertEquals(3, session.paymentCart.products.single().quantity)
    }

    @Test
    fun chooseDeliveryOrPickup() {
        signIn()
        cartWith("prd-cafe" to 1)
        val activity = launch(DeliveryMethodActivity::class.java).get()
        waitForText(activity, "Recojo en tienda")
        click(activity, "Delivery")
        click(activity, "Continuar")
        // Checked right after the tap, with no wait.
        assertEquals(DeliveryActivity::class.java.name, started(activity)!!.component!!.className)
        assertEquals(DeliveryMethods.DELIVERY.uid, session.paymentCart.deliveryMethod?.uid)
    }

    @Test
    fun deliveryAddressIsRequired_thenTheOrderCostsTheFee() {
        signIn()
        cartWith("prd-cafe" to 1, delivery = DeliveryMethods.DELIVERY.uid)
        val activity = launch(DeliveryActivity::class.java).get()
        click(activity, R.id.cv_select_locality)
        click(activity, "Surco")
        type(activity, R.id.et_phone_number, "987654321")
        click(activity, "Continuar")
        // With the address empty, nothing starts and the field shows its required error.
        assertNull(started(activity))
        waitForText(activity, "Este campo es obligatorio")
        type(activity, R.id.et_address, "Calle Los Pinos 123")
        click(activity, "Continuar")
        assertEquals(PaymentMethodActivity::class.java.name, started(activity)!!.component!!.className)
        assertEquals("Calle Los Pinos 123", session.paymentCart.delivery_info?.shipping_address)
        assertEquals("loc-surco", session.paymentCart.locality?.uid)
        // The payment methods screen is built from the intent the delivery screen started.
        val methods = Robolectric.buildActivity(PaymentMethodActivity::class.java, started(activity)).setup().get()
        click(methods, "Efectivo")
        click(methods, "Continuar")
        waitUntil("order placed") { methods.isFinishing }
        val order = ApiServer.state.data.getAsJsonObject("shop").getAsJsonArray("orders").single().asJsonObject
        assertEquals(14.0, order.get("total").asDouble, 0.001)   // S/ 6.00 of coffee and S/ 8.00 delivery to Surco
    }

    @Test
    fun deliveryTotalShowsOnAPhoneInSpanish() {
        val before = java.util.Locale.getDefault()
        // The default locale is changed for this test only.
        java.util.Locale.setDefault(java.util.Locale("es", "ES"))   // decimal comma
        try {
            signIn()
            cartWith("prd-cafe" to 1, delivery = DeliveryMethods.DELIVERY.uid)
            val activity = launch(DeliveryActivity::class.java).get()
            // The amount still shows with a dot.
            waitForText(activity, "S/6.0")
        } finally {
            // Restored even when the test fails, so later tests keep their locale.
            java.util.Locale.setDefault(before)
        }
    }

    @Test
    fun pickATimeToPickUp() {
        signIn()
        cartWith("prd-cafe" to 1, delivery = DeliveryMethods.PICKUP.uid)
        val activity = launch(PickupActivity::class.java).get()
        waitForText(activity, "a 12:00")
        // The AM and PM words come from the JVM's es-ES data, so the expected text matches
        // whatever that data says.
        val (am, pm) = java.text.DateFormatSymbols(java.util.Locale("es", "ES")).amPmStrings
        assertTrue(texts(activity).contains("11:00 $am a 12:00 $pm"))   // the schedule's 24-hour times
        click(activity, "Continuar")
        assertNull(started(activity))                       // no interval chosen yet
        click(activity, "a 12:00")
        click(activity, "Continuar")
        val next = started(activity)!!
        assertEquals(PaymentMethodActivity::class.java.name, next.component!!.className)
        // The chosen interval travels as JSON in the "interval" extra.
        assertEquals("11:00:00", Gson().fromJson(next.getStringExtra("interval"), JsonObject::class.java).get("starts").asString)
    }

    /**
     * Opens payment methods as pickup would, with a fixed date and the 9:00 to 10:00 interval.
     */
    private fun paymentMethods(): Activity =
        launch(PaymentMethodActivity::class.java) {
            putExtra("from", "pickup"); putExtra("date", "2030-01-15")
            putExtra("interval", """{"starts":"09:00:00","ends":"10:00:00"}""")
        }.get()

    @Test
    fun cashOrderIsPlacedAndEmptiesTheCart() {
        signIn()
        cartWith("prd-cafe" to 2, delivery = DeliveryMethods.PICKUP.uid)
        val activity = paymentMethods()
        waitForText(activity, "Efectivo")
        click(activity, "Efectivo")
        click(activity, "Continuar")
        waitUntil("order placed") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val order = ApiServer.state.data.getAsJsonObject("shop").getAsJsonArray("orders").single().asJsonObject
        assertEquals("pm-cash", order.get("payment_method").asString)
        // The order keeps the interval's start from the intent.
        assertEquals("09:00:00", order.get("pickup_starts").asString)
        assertTrue(serverCart().isEmpty())
        assertTrue(session.paymentCart.products.isEmpty())
    }

    @Test
    fun cardIsDeclinedUntilTheProcessorPays() {
        signIn()
        cartWith("prd-cafe" to 1, delivery = DeliveryMethods.PICKUP.uid)
        val methods = paymentMethods()
        waitForText(methods, "Tarjeta de crédito o débito")
        click(methods, "Tarjeta de crédito o débito")
        click(methods, "Continuar")
        val activity = Robolectric.buildActivity(PaymentShoppingCartActivity::class.java, started(methods)).setup().get()
        Cards.fill(activity)
        click(activity, "Pagar")
        // The decline may show as a snackbar or a toast.
        waitForMessage(activity, "Tarjeta no válida")
        // A declined card places no order.
        assertTrue(ApiServer.state.data.getAsJsonObject("shop").getAsJsonArray("orders").isEmpty)
        Cards.processorPays()
        // The same screen retries after the processor starts approving.
        click(activity, "Pagar")
        waitUntil("paid") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries the order-placed message for the caller.
        assertEquals(OrderRoutes.ORDER_PLACED, shadowOf(activity).resultIntent.getStringExtra("msg"))
        assertEquals("pm-card", ApiServer.state.data.getAsJsonObject("shop").getAsJsonArray("orders").single().asJsonObject.get("payment_method").asString)
        assertTrue(serverCart().isEmpty())
    }
}
