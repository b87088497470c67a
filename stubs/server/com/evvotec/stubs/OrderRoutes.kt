// Part of the API server stand-in for tests and runs: ordering from a place (products, cart, pickup hours, orders),
// product subscriptions, buying a promotion, and the card processor (Culqi) whose tokens pay for them.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * Seed key "shop": places that sell products (models/Place plus their categories, products, pickup hours), the
 * users' carts ({user, place, products: [{uid, quantity}]}), the orders placed, and "card_processor".
 *
 * Places (v7/places/, filtered by company / area / has_products / delivery_methods), product categories, products paged
 * (models/Product, filter product_category / for_subscription, `next` an absolute URL), product detail, the cart per
 * place (GET and POST v5/me/shopping-cart/, models/PaymentCart; a product the place doesn't sell or beyond its stock is
 * refused), the pickup schedule of a day (models/TimeTableBederr: the place's hours less the full ones), orders
 * (v5/places/{p}/orders/, data/handlers/OrderRequest: a known payment and delivery method, an address for delivery, an
 * interval for pickup, a card token for card payments; placing it empties the cart), subscriptions (v5/places/{p}/subscriptions/,
 * data/handlers/SubscriptionRequest, stored in the top-level "subscriptions" as data/handlers/Subscription), a promotion
 * purchase (…/promotions/{uid}/purchase/, models/PaymentRequest, one unit unless it says a quantity; recorded in promotions.purchases).
 *
 * The card processor (POST v2/tokens/, BuildConfig.CULQI_URL, models/PaymentCard → models/TokenCulqi) is billing: while
 * card_processor.approves is false (the seed) it declines every card with 402 {"user_message"}; only a test sets it to true.
 * A token pays once: an order, subscription or purchase that spends an unknown or spent token is refused (402).
 */
object OrderRoutes : RouteModule {
    const val PAGE_SIZE = 10
    const val DECLINED = "Tu tarjeta fue rechazada. Comunícate con tu banco o usa otra tarjeta."
    const val BAD_TOKEN = "El pago con tarjeta no fue autorizado."
    const val NO_STOCK = "No hay stock suficiente de este producto."
    const val ORDER_PLACED = "¡Tu pedido fue registrado!"
    const val SUBSCRIBED = "¡Tu suscripción fue registrada!"
    const val PAID = "¡Bien! Tu pago ha sido confirmado :)"

    override fun register(r: Router) {
        r.get("/v7/places/") { req ->
            req.user()
            val methods = csv(req.query["delivery_methods"])
            val found = req.state.shopPlaces.filter { p ->
                (req.query["has_products"] != "True" || p.objects("products").isNotEmpty()) &&
                    listOf("company", "area").all { f -> req.query[f].isNullOrBlank() || p.str(f) == req.query[f] } &&
                    (methods.isEmpty() || p.objects("delivery_methods").any { it.str("uid") in methods }) &&
                    (req.query["search"].isNullOrBlank() || p.str("name")!!.contains(req.query["search"]!!, true))
            }
            ok(obj("count" to found.size, "next" to null, "previous" to null,
                "results" to JsonArray().apply { found.forEach { add(placeJson(it)) } }))
        }

        r.get("/v5/places/{place_uid}/product-categories/") { req ->
            req.user()
            ok(req.place().getAsJsonArray("categories").deepCopy())
        }

        r.get("/v5/places/{place_uid}/products/") { req ->
            req.user()
            val category = req.query["product_category"]
            val found = req.place().objects("products").filter {
                (category.isNullOrEmpty() || it.str("category") == category) &&
                    (req.query["for_subscription"] != "True" || it.bool("for_subscription"))
            }
            val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val next = if (page * PAGE_SIZE < found.size) pageUrl(req, page + 1) else null
            ok(obj("count" to found.size, "next" to next, "previous" to if (page > 1) pageUrl(req, page - 1) else null,
                "results" to JsonArray().apply { found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(productJson(it)) } }))
        }

        r.get("/v5/places/{place_uid}/products/{product_uid}/") { req ->
            req.user()
            ok(productJson(req.place().product(req.params.getValue("product_uid")) ?: notFound()))
        }

        r.get("/v5/me/shopping-cart/") { req ->
            val user = req.user()
            val place = req.state.shopPlace(req.query["place_uid"]) ?: notFound()
            ok(cartJson(place, req.state.cart(user, place)))
        }

        r.post("/v5/me/shopping-cart/") { req ->
            val user = req.user()
            val place = req.state.shopPlace(req.field("place")) ?: fieldError("place", REQUIRED)
            val lines = req.json.objects("products").filter { it.int("quantity") > 0 }
            for (line in lines) {
                val product = place.product(line.str("uid")) ?: fieldError("products", "Producto \"${line.str("uid")}\" inválido.")
                if (line.int("quantity") > product.int("stock")) fieldError("products", NO_STOCK)
            }
            val cart = req.state.cart(user, place)
            cart.add("products", JsonArray().apply { lines.forEach { add(obj("uid" to it.str("uid"), "quantity" to it.int("quantity"))) } })
            ok(cartJson(place, cart))
        }

        r.get("/v5/places/{place_uid}/pickup-schedule/") { req ->
            req.user()
            val place = req.place()
            val date = req.query["from_date"]?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()
            val taken = req.state.shopList("orders").map { it.asJsonObject }.filter { it.str("place") == place.str("uid") && it.str("pickup_date") == date }
            val free = place.getAsJsonArray("pickup_hours").map { it.asJsonArray }.filter { h ->
                taken.count { it.str("pickup_starts") == h[0].asString } < place.int("max_per_interval")
            }
            ok(obj("pickup_schedule_set" to true, "max_per_interval" to place.int("max_per_interval"), "interval_minutes" to 60,
                "dates" to listOf(obj("date" to date,
                    "intervals" to JsonArray().apply { free.forEach { add(obj("starts" to it[0].asString, "ends" to it[1].asString)) } }))))
        }

        r.post("/v5/places/{place_uid}/orders/") { req ->
            val user = req.user()
            val place = req.place()
            val b = req.json
            val payment = place.objects("payment_methods").firstOrNull { it.str("uid") == b.str("payment_method") }
                ?: fieldError("payment_method", REQUIRED)
            val delivery = place.objects("delivery_methods").firstOrNull { it.str("uid") == b.str("delivery_method") }
                ?: fieldError("delivery_method", REQUIRED)
            val cart = req.state.cart(user, place)
            if (cart.objects("products").isEmpty()) fail(400, obj("non_field_errors" to listOf("Tu carrito está vacío.")))
            val interval = b.child("selected_interval")
            if (delivery.str("type") == "pickup" && interval?.str("starts").isNullOrBlank()) fieldError("selected_interval", REQUIRED)
            if (delivery.str("type") == "delivery" && b.str("shipping_address").isNullOrBlank()) fieldError("shipping_address", REQUIRED)
            if (payment.str("type") == "payment_card") req.state.spendToken(b.str("token"))
            // What the app charged: the cart plus the delivery fee of the chosen locality
            val fee = if (delivery.str("type") != "delivery") 0.0
                else place.objects("delivery_localities").firstOrNull { it.str("uid") == b.str("delivery_locality") }?.double("price") ?: 0.0
            val order = obj("uid" to "ord-" + req.state.newCode(), "user" to user.str("email"), "place" to place.str("uid"),
                "payment_method" to payment.str("uid"), "delivery_method" to delivery.str("uid"),
                "products" to cart.getAsJsonArray("products").deepCopy(), "total" to total(place, cart) + fee,
                "shipping_address" to b.str("shipping_address"), "reference_address" to b.str("reference_address"),
                "contact_phone" to b.str("contact_phone"), "delivery_locality" to b.str("delivery_locality"),
                "pickup_date" to interval?.str("date"), "pickup_starts" to interval?.str("starts"), "pickup_ends" to interval?.str("ends"))
            req.state.shopList("orders").add(order)
            cart.add("products", JsonArray())
            created(obj("user_message" to ORDER_PLACED, "remaining_amount" to "0.00",
                "order" to obj("uid" to order.str("uid"), "pickup_scheduled_date" to (interval?.str("date") ?: ""),
                    "pickup_scheduled_starts" to (interval?.str("starts") ?: ""), "pickup_scheduled_ends" to (interval?.str("ends") ?: ""))))
        }

        r.post("/v5/places/{place_uid}/subscriptions/") { req ->
            val user = req.user()
            val place = req.place()
            val b = req.json
            val payment = place.objects("subscription_payment_methods").firstOrNull { it.str("uid") == b.str("payment_method") }
                ?: fieldError("payment_method", REQUIRED)
            val delivery = place.objects("subscription_delivery_methods").firstOrNull { it.str("uid") == b.str("delivery_method") }
                ?: fieldError("delivery_method", REQUIRED)
            val days = b.getAsJsonArray("frequency")?.map { it.asInt } ?: emptyList()
            if (days.isEmpty()) fieldError("frequency", REQUIRED)
            val lines = b.objects("subscription_products")
            if (lines.isEmpty()) fieldError("subscription_products", REQUIRED)
            val products = lines.map { place.product(it.str("product")) ?: fieldError("subscription_products", "Producto inválido.") }
            req.state.spendToken(b.str("token"))
            val range = (place.objects("subscription_pickup_intervals") + place.objects("subscription_delivery_intervals"))
                .firstOrNull { it.str("uid") == (b.str("pickup_scheduled_interval") ?: b.str("delivery_scheduled_interval")) }
            val perDelivery = lines.indices.sumOf { products[it].double("unit_price")!! * lines[it].int("quantity") }
            val subscription = obj("uid" to "sub-" + req.state.newCode(), "user" to user.str("email"), "place" to place.str("uid"),
                "number" to req.state.newCode(), "name" to b.str("name"), "status" to "active",
                "payment_method" to payment, "delivery_method" to delivery, "frequency" to days,
                "starts_date" to LocalDate.now().toString(),
                "pickup_scheduled_starts" to range?.takeIf { delivery.str("type") == "pickup" }?.str("starts"),
                "pickup_scheduled_ends" to range?.takeIf { delivery.str("type") == "pickup" }?.str("ends"),
                "delivery_scheduled_starts" to range?.takeIf { delivery.str("type") == "delivery" }?.str("starts"),
                "delivery_scheduled_ends" to range?.takeIf { delivery.str("type") == "delivery" }?.str("ends"),
                "shipping_address" to b.str("shipping_address"), "reference_address" to b.str("reference_address"),
                "contact_phone" to b.str("contact_phone"),
                "delivery_locality" to place.objects("subscription_delivery_localities").firstOrNull { it.str("uid") == b.str("delivery_locality") },
                "delivery_price" to 0.0, "total" to "%.2f".format(perDelivery * days.size),
                "subscription_products" to lines.indices.map {
                    obj("product" to productJson(products[it]), "quantity" to lines[it].int("quantity"),
                        "unit_price" to products[it].double("unit_price"))
                })
            (req.state.data.getAsJsonArray("subscriptions") ?: JsonArray().also { req.state.data.add("subscriptions", it) }).add(subscription)
            created(obj("user_message" to SUBSCRIBED, "remaining_amount" to 0.0, "subscription" to subscription))
        }

        r.post("/v5/me/programs/{program_uid}/promotions/{promotion_uid}/purchase/") { req ->
            val user = req.user()
            val promos = req.state.data.getAsJsonObject("promotions")
            val promotion = promos.objects("items").firstOrNull {
                it.str("uid") == req.params["promotion_uid"] && it.str("program") == req.params["program_uid"]
            } ?: notFound()
            if (!promotion.bool("allow_payment")) fail(400, obj("non_field_errors" to listOf("Esta promoción no se puede comprar.")))
            req.state.spendToken(req.field("token"))
            val purchases = promos.getAsJsonArray("purchases") ?: JsonArray().also { promos.add("purchases", it) }
            val price = promotion.double("original_price") ?: 0.0
            val mine = purchases.map { it.asJsonObject }
                .firstOrNull { it.str("user") == user.str("email") && it.str("promotion") == promotion.str("uid") }
            val purchase = mine ?: obj("uid" to "pur-" + req.state.newCode(), "user" to user.str("email"),
                "promotion" to promotion.str("uid"), "quantity" to 0, "total_balance" to 0.0).also { purchases.add(it) }
            val quantity = req.json.int("quantity").takeIf { it > 0 } ?: 1
            purchase.addProperty("quantity", purchase.int("quantity") + quantity)
            purchase.addProperty("total_balance", (purchase.double("total_balance") ?: 0.0) + price * quantity)
            created(obj("user_message" to PAID, "total_balance" to "%.2f".format(purchase.double("total_balance"))))
        }

        r.post("/v2/tokens/") { req ->
            val processor = req.state.shop.getAsJsonObject("card_processor")
            // Only card_number is checked here. Culqi's tokens endpoint also requires cvv,
            // expiration_month, expiration_year and email, and it rejects a request that lacks
            // them. This handler also never reads the Authorization header, while Culqi answers
            // 401 when the public key is missing.
            val number = req.field("card_number") ?: fieldError("card_number", REQUIRED)
            if (!processor.bool("approves")) fail(402, obj("object" to "error", "type" to "card_error", "user_message" to DECLINED))
            // Every token id gets the tkn_live_ prefix whatever the environment, whereas Culqi
            // issues tkn_test_ ids for requests made with test keys.
            val token = obj("id" to "tkn_live_" + req.state.newToken().take(16), "type" to "card", "email" to req.field("email"),
                "creation_date" to System.currentTimeMillis().toString(), "card_number" to number.take(6) + "******" + number.takeLast(4),
                "last_four" to number.takeLast(4), "active" to true)
            processor.getAsJsonArray("tokens").add(token)
            created(token)
        }
    }

    val ServerState.shop: JsonObject get() = data.getAsJsonObject("shop")
    val ServerState.shopPlaces: List<JsonObject> get() = shop.objects("places")
    fun ServerState.shopPlace(uid: String?): JsonObject? = shopPlaces.firstOrNull { it.str("uid") == uid }
    fun ServerState.shopList(name: String): JsonArray = shop.getAsJsonArray(name)

    /** The user's cart at a place (created empty on first use). */
    fun ServerState.cart(user: JsonObject, place: JsonObject): JsonObject =
        shopList("carts").map { it.asJsonObject }.firstOrNull { it.str("user") == user.str("email") && it.str("place") == place.str("uid") }
            ?: obj("user" to user.str("email"), "place" to place.str("uid"), "products" to JsonArray()).also { shopList("carts").add(it) }

    /** Spends a token the processor issued; an unknown or spent one is refused as the processor refuses the charge. */
    private fun ServerState.spendToken(id: String?) {
        val token = shop.getAsJsonObject("card_processor").objects("tokens").firstOrNull { it.str("id") == id && it.bool("active") }
            ?: fail(402, obj("user_message" to BAD_TOKEN))
        token.addProperty("active", false)
    }

    private fun ApiRequest.place(): JsonObject = state.shopPlace(params["place_uid"]) ?: notFound()
    private fun JsonObject.product(uid: String?): JsonObject? = objects("products").firstOrNull { it.str("uid") == uid }

    private val PLACE_FIELDS = listOf("uid", "name", "address", "telephone1", "location", "payment_methods", "delivery_methods",
        "delivery_localities", "subscription_enabled", "subscription_payment_methods", "subscription_delivery_methods",
        "subscription_delivery_localities", "subscriptions_days_enabled", "subscription_pickup_intervals", "subscription_delivery_intervals")

    private fun placeJson(p: JsonObject) = JsonObject().apply { PLACE_FIELDS.forEach { f -> p.get(f)?.let { add(f, it.deepCopy()) } } }

    private fun productJson(p: JsonObject) = p.deepCopy().apply { remove("category"); remove("for_subscription") }

    /** models/PaymentCart: the cart's lines as models/PaymentCartProduct. */
    private fun cartJson(place: JsonObject, cart: JsonObject) = obj("products" to JsonArray().apply {
        cart.objects("products").forEach { line ->
            val p = place.product(line.str("uid")) ?: return@forEach
            add(obj("uid" to p.str("uid"), "name" to p.str("title"), "unit_price" to p.double("unit_price"), "stock" to p.int("stock"),
                "image" to p.str("image"), "quantity" to line.int("quantity"), "tax_affectations" to p.get("tax_affectations"),
                "unit_measure" to p.get("unit_measure")))
        }
    })

    private fun total(place: JsonObject, cart: JsonObject) =
        cart.objects("products").sumOf { l -> (place.product(l.str("uid"))?.double("unit_price") ?: 0.0) * l.int("quantity") }

    private fun csv(value: String?) = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    private fun pageUrl(req: ApiRequest, page: Int): String {
        val q = (req.query + ("page" to page.toString())).entries.joinToString("&") { "${it.key}=${it.value}" }
        return ApiServer.url.trimEnd('/') + req.path + "?" + q
    }
}
