// Part of the API server stand-in for tests and runs: stations, saved cards and PIN, self-service fuel purchases, QR
// payments and the purchase history, with the card processor whose web pages add cards and authorise charges.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Seed key "places": stations, prices (per gallon, by sku), promocard_discount (per gallon), cards, pins, registrations,
 * purchases and "processor".
 *
 * Stations of a company filtered as FilterUtility asks (point "lng,lat" + distance in metres, nearest first;
 * gas_station_see_autoservice, gas_station_services, gas_station_programs, gas_station_payment_methods), the places of a
 * promotion, the detail (data/handlers/ResponsePlace). Cards (models/Card) list, favourite (PUT answers the list),
 * delete, and POST answers the processor's page where the card is entered (data/handlers/PaymentDeepLinkRequest.url).
 * PIN create / change or recover (PUT {pin, type}) / validate (400 {"detail"} when wrong). Supply availability of a
 * station's pumps, price and promocard discount (models/Price_DTO), purchases (data/handlers/PaymentRepsolRequest →
 * {transaction_code, auth_url}), their status (payment_authorization_status), QR purchases, and the history
 * (models/Transaction, newest first, PAGE_SIZE a page, `next` an absolute URL).
 *
 * The card processor is billing: while processor.approves is false (the seed) it declines every charge and every card
 * registration; only a test sets it to true. A card marked "secure" needs the processor's authorisation page (3-D
 * Secure): the purchase answers its auth_url and stays PENDING until the page is submitted; otherwise the charge is
 * decided when the purchase is made. The pages are POST pay/cards/{id}/ {card_number, alias} and
 * POST pay/purchases/{code}/; each answers {"redirect": ".../ok" or ".../ko"}, the URL the page then loads.
 */
object PlacesRoutes : RouteModule {
    const val PAGE_SIZE = 10
    const val PLACES_PAGE = 20
    const val WRONG_PIN = "El PIN ingresado es incorrecto."
    const val NO_PIN = "Aún no has creado tu PIN de seguridad."
    const val HAS_PIN = "Ya tienes un PIN de seguridad."
    const val BAD_PIN = "El PIN debe tener 6 dígitos."
    const val PIN_CREATED = "¡Listo! Tu PIN de seguridad ha sido creado."
    const val PIN_UPDATED = "¡Listo! Tu PIN de seguridad ha sido actualizado."
    const val PUMP_BUSY = "El surtidor seleccionado no está disponible."
    const val DECLINED = "Tu pago fue rechazado por el emisor de la tarjeta."
    const val CARD_DELETED = "La tarjeta fue eliminada."
    private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    override fun register(r: Router) {
        r.get("/v5/company/{company_uid}/places/") { req ->
            req.user()
            val company = req.params.getValue("company_uid")
            val point = req.query["point"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
            val distance = req.query["distance"]?.toDoubleOrNull()
            val found = req.state.stations.filter { it.str("company") == company && matches(it, req.query) }
                .map { it to (point?.let { p -> metres(p[1], p[0], it) } ?: 0.0) }
                .filter { (_, d) -> point == null || distance == null || d <= distance }
                .sortedBy { it.second }.map { it.first }
            ok(page(req, found, PLACES_PAGE) { placeJson(it) })
        }

        r.get("/v5/me/promotions/{promotion_uid}/places/") { req ->
            req.user()
            val found = req.state.stations.filter { p -> p.strings("promotions").contains(req.params["promotion_uid"]) }
            ok(page(req, found, PLACES_PAGE) { placeJson(it) })
        }

        r.get("/v5/places/{place_uid}/") { req ->
            req.user()
            ok(detailJson(req.state.station(req.params["place_uid"]) ?: notFound()))
        }

        // Cards

        r.get("/v5/repsol/cards/") { req -> ok(cardsJson(req.state, req.user())) }

        r.post("/v5/repsol/cards/") { req ->
            val user = req.user()
            val id = "reg-" + req.state.newCode()
            req.state.placesList("registrations").add(obj("id" to id, "user" to user.str("email"),
                "deep_link" to req.field("mobile_deep_link"), "done" to false))
            created(obj("url" to ApiServer.url + "pay/cards/$id/", "mobile_deep_link" to req.field("mobile_deep_link").orEmpty()))
        }

        r.put("/v5/repsol/cards/{card_id}/") { req ->
            val user = req.user()
            val card = req.state.card(user, req.params["card_id"]) ?: notFound()
            req.state.cardsOf(user).forEach { it.addProperty("favorite", it === card) }
            ok(cardsJson(req.state, user))
        }

        r.delete("/v5/repsol/cards/{card_id}/") { req ->
            val user = req.user()
            val card = req.state.card(user, req.params["card_id"]) ?: notFound()
            req.state.placesList("cards").remove(card)
            ok(obj("detail" to CARD_DELETED))
        }

        // The processor's page where the user enters a card to save it
        r.post("/pay/cards/{id}/") { req ->
            val reg = req.state.places.objects("registrations").firstOrNull { it.str("id") == req.params["id"] && !it.bool("done") }
                ?: notFound()
            val number = req.field("card_number")?.filter { it.isDigit() } ?: fieldError("card_number", REQUIRED)
            if (number.length !in 13..19) fieldError("card_number", "Número de tarjeta inválido.")
            reg.addProperty("done", true)
            if (!req.state.approves) return@post ok(obj("redirect" to ApiServer.url + "pay/cards/${reg.str("id")}/ko"))
            val type = if (number.startsWith("4")) "visa" else if (number.startsWith("5")) "mastercard" else "other"
            val mine = req.state.places.objects("cards").filter { it.str("user") == reg.str("user") }
            req.state.placesList("cards").add(obj("id" to "card-" + req.state.newCode(), "user" to reg.str("user"), "type" to type,
                "alias" to (req.field("alias") ?: "${type.replaceFirstChar { it.uppercase() }} ${number.takeLast(4)}"),
                "card_number" to number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4),
                "favorite" to mine.isEmpty()))
            ok(obj("redirect" to ApiServer.url + "pay/cards/${reg.str("id")}/ok"))
        }

        // Security PIN

        r.post("/v5/repsol/security/pin/") { req ->
            val user = req.user()
            val pin = req.validPin()
            if (req.state.pinOf(user) != null) fail(400, obj("detail" to HAS_PIN))
            req.state.setPin(user, pin)
            created(obj("detail" to PIN_CREATED))
        }

        r.put("/v5/repsol/security/pin/") { req ->
            val user = req.user()
            val pin = req.validPin()
            if (req.field("type") != "RECOVER" && req.state.pinOf(user) == null) fail(400, obj("detail" to NO_PIN))
            req.state.setPin(user, pin)
            ok(obj("detail" to PIN_UPDATED))
        }

        r.post("/v5/repsol/security/pin/validate/") { req ->
            val user = req.user()
            val pin = req.state.pinOf(user) ?: fail(400, obj("detail" to NO_PIN))
            if (req.field("pin") != pin) fail(400, obj("detail" to WRONG_PIN))
            ok(obj("detail" to "PIN válido."))
        }

        // Self-service

        r.post("/v5/repsol/everilion/supplies/availability/") { req ->
            req.user()
            val station = req.state.stationByCode(req.field("station_code")) ?: notFound()
            val pumps = station.child("gas_station_settings")!!.objects("pumps")
            ok(JsonArray().apply {
                req.json.objects("supplies").forEach { s ->
                    val n = s.int("supply")
                    add(obj("supply" to n, "is_available" to (pumps.firstOrNull { it.str("number") == n.toString() }?.bool("available") == true)))
                }
            })
        }

        r.post("/v5/repsol/prices/") { req ->
            val user = req.user()
            val q = req.quote(user)
            ok(obj("article" to obj("sku" to q.sku, "amount" to q.amount, "discount" to q.discount, "quantity" to q.quantity, "measure" to "GAL")))
        }

        r.post("/v5/repsol/purchases/") { req ->
            val user = req.user()
            val q = req.quote(user)
            val payment = req.json.objects("payments").firstOrNull() ?: fieldError("payments", REQUIRED)
            val card = req.state.card(user, payment.str("payment_id")) ?: fieldError("payments", "Tarjeta inválida.")
            val station = req.state.stationByCode(req.json.child("station")?.str("code"))!!
            val pump = station.child("gas_station_settings")!!.objects("pumps")
                .firstOrNull { it.str("number") == req.json.child("station")?.int("suply").toString() }
            if (pump?.bool("available") != true) fail(400, obj("detail" to PUMP_BUSY))
            val invoice = req.json.child("invoice") ?: JsonObject()
            val purchase = req.state.newPurchase(user, "AUTOSERVICE", station, card, q.amount).apply {
                addProperty("sku", q.sku); addProperty("supply", pump.str("number")); addProperty("quantity", q.quantity)
                addProperty("discount", q.discount); addProperty("value_type", req.json.child("article")?.str("value_type"))
                addProperty("plate", req.json.child("client")?.str("plate"))
                add("invoice", invoice.deepCopy())
            }
            created(obj("transaction_code" to purchase.str("transaction_code"), "auth_url" to purchase.str("auth_url").orEmpty()))
        }

        r.get("/v5/repsol/purchases/{transaction_code}/") { req ->
            val user = req.user()
            val p = req.state.purchase(user, req.params["transaction_code"]) ?: notFound()
            ok(obj("uid" to p.str("transaction_code"), "transaction_code" to p.str("transaction_code"), "status" to p.str("status"),
                "payment_authorization_status" to p.str("status")))
        }

        r.post("/v5/repsol/purchases/qr/") { req ->
            val user = req.user()
            val payment = req.json.child("payment") ?: fieldError("payment", REQUIRED)
            val card = req.state.card(user, payment.str("payment_id")) ?: fieldError("payment", "Tarjeta inválida.")
            val stationJson = req.json.child("station") ?: fieldError("station", REQUIRED)
            val station = req.state.stationByCode(stationJson.str("code")) ?: fieldError("station", "Comercio desconocido.")
            val amount = payment.double("amount")?.takeIf { it > 0 } ?: fieldError("amount", "Monto inválido.")
            val purchase = req.state.newPurchase(user, "QR", station, card, round2(amount))
            purchase.addProperty("qr_payment_code", stationJson.str("qr_payment_code"))
            // The receipt goes to the buyer, as the self-service purchase's invoice names them
            purchase.add("invoice", obj("voucher_type" to "BILL", "document_type" to user.str("document_type"),
                "document_number" to user.str("document_number"), "customer_name" to "${user.str("first_name")} ${user.str("last_name")}"))
            if (purchase.str("status") == "REJECTED") fail(400, obj("detail" to DECLINED))
            created(obj("transaction_code" to purchase.str("transaction_code"), "created_at" to purchase.str("created_at"),
                "auth_url" to purchase.str("auth_url")))
        }

        // The processor's authorisation page (3-D Secure) of a purchase made with a secure card
        r.post("/pay/purchases/{code}/") { req ->
            val p = req.state.places.objects("purchases").firstOrNull { it.str("transaction_code") == req.params["code"] } ?: notFound()
            if (p.str("status") != "PENDING") notFound()
            p.addProperty("status", if (req.state.approves) "APPROVED" else "REJECTED")
            ok(obj("redirect" to ApiServer.url + "pay/purchases/${p.str("transaction_code")}/" + if (req.state.approves) "ok" else "ko"))
        }

        r.get("/v5/repsol/purchases/") { req ->
            val user = req.user()
            val mine = req.state.places.objects("purchases").filter { it.str("user") == user.str("email") }
                .sortedByDescending { it.str("created_at") }
            ok(page(req, mine, PAGE_SIZE) { req.state.transactionJson(it) })
        }
    }

    // State

    val ServerState.places: JsonObject get() = data.getAsJsonObject("places")
    fun ServerState.placesList(name: String): JsonArray = places.getAsJsonArray(name) ?: JsonArray().also { places.add(name, it) }
    val ServerState.stations: List<JsonObject> get() = places.objects("stations")
    fun ServerState.station(uid: String?) = stations.firstOrNull { it.str("uid") == uid }
    fun ServerState.stationByCode(code: String?) =
        stations.firstOrNull { it.child("gas_station_settings")?.str("station_code") == code && code != null }
    fun ServerState.cardsOf(user: JsonObject) = places.objects("cards").filter { it.str("user") == user.str("email") }
    fun ServerState.card(user: JsonObject, id: String?) = cardsOf(user).firstOrNull { it.str("id") == id }
    fun ServerState.purchase(user: JsonObject, code: String?) =
        places.objects("purchases").firstOrNull { it.str("transaction_code") == code && it.str("user") == user.str("email") }
    val ServerState.approves: Boolean get() = places.child("processor")?.bool("approves") == true

    fun ServerState.pinOf(user: JsonObject): String? =
        places.objects("pins").firstOrNull { it.str("user") == user.str("email") }?.str("pin")

    /** Stores the user's PIN (one per user) and marks the user as having one. */
    fun ServerState.setPin(user: JsonObject, pin: String) {
        places.objects("pins").filter { it.str("user") == user.str("email") }.forEach { placesList("pins").remove(it) }
        placesList("pins").add(obj("user" to user.str("email"), "pin" to pin))
        user.addProperty("has_pin", true)
    }

    private fun ApiRequest.validPin(): String =
        field("pin")?.takeIf { it.length == 6 && it.all { c -> c.isDigit() } } ?: fail(400, obj("detail" to BAD_PIN))

    /** A new purchase; without a secure card the processor decides the charge now, otherwise its page does. */
    private fun ServerState.newPurchase(user: JsonObject, kind: String, station: JsonObject, card: JsonObject, amount: Double): JsonObject {
        val code = "TX-" + newCode()
        val secure = card.bool("secure")
        val p = obj("transaction_code" to code, "user" to user.str("email"), "kind" to kind, "place" to station.str("uid"),
            "created_at" to LocalDateTime.now().format(DATE), "card" to card.str("id"), "amount" to amount, "discount" to 0.0,
            "status" to if (secure) "PENDING" else if (approves) "APPROVED" else "REJECTED",
            "auth_url" to if (secure) ApiServer.url + "pay/purchases/$code/" else "")
        placesList("purchases").add(p)
        return p
    }

    private class Quote(val sku: String, val quantity: Double, val amount: Double, val discount: Double)

    /** Price of the article at the station: by amount, by gallons or a full tank (priced as 15 gallons), less the promocard discount. */
    private fun ApiRequest.quote(user: JsonObject): Quote {
        val station = state.stationByCode(json.child("station")?.str("code")) ?: fieldError("station", "Estación desconocida.")
        val article = json.child("article") ?: fieldError("article", REQUIRED)
        val sku = article.str("sku") ?: fieldError("sku", REQUIRED)
        if (station.child("gas_station_settings")!!.objects("pumps").none { p -> p.objects("products").any { it.str("sku") == sku } })
            fieldError("sku", "Producto no disponible en esta estación.")
        val price = state.places.child("prices")!!.double(sku)!!
        val value = article.str("value")?.toDoubleOrNull() ?: 0.0
        val quantity = when (article.str("value_type")) {
            "TOTAL_AMOUNT" -> value / price
            "QUANTITY" -> value
            "FULL_TANK" -> 15.0
            else -> fieldError("value_type", "Tipo inválido.")
        }
        if (quantity <= 0) fieldError("value", "Monto inválido.")
        val plate = json.child("client")?.str("plate")
        val promocard = plate != null && station.child("gas_station_settings")!!.bool("accept_promo_card") &&
            user.child("repsol_client")?.objects("promo_cards")?.any { it.str("plate") == plate } == true
        val discount = if (promocard) quantity * (state.places.double("promocard_discount") ?: 0.0) else 0.0
        val gross = if (article.str("value_type") == "TOTAL_AMOUNT") value else quantity * price
        return Quote(sku, round2(quantity), round2(gross - discount), round2(discount))
    }

    // Views

    private val LIST_FIELDS = listOf("uid", "name", "address", "telephone1", "telephone2", "timetable", "autoservice")

    /** models/Place: coordinates as text, payment methods from the face-to-face ones. */
    fun placeJson(p: JsonObject) = JsonObject().apply {
        LIST_FIELDS.forEach { f -> p.get(f)?.let { add(f, it.deepCopy()) } }
        p.child("location")?.let { add("location", obj("latitude" to it.str("latitude"), "longitude" to it.str("longitude"))) }
    }

    /** data/handlers/ResponsePlace. */
    fun detailJson(p: JsonObject) = p.deepCopy().apply {
        remove("company"); remove("area"); remove("promotions")
        val settings = child("gas_station_settings")
        for (f in listOf("with_fleet", "with_atms", "with_tire_repair", "with_shop", "with_car_wash", "with_turning_radius_14"))
            addProperty(f, settings?.bool(f) ?: false)
        add("atms", settings?.getAsJsonArray("atms")?.deepCopy() ?: JsonArray())
        for (f in listOf("payment_methods", "delivery_methods", "delivery_localities", "services")) add(f, JsonArray())
        add("category", obj("uid" to "cat-stations", "name" to "Estaciones", "image" to ""))
        add("company_retail", obj("uid" to "WpJGY9", "name" to "Marca Ejemplo", "web_page" to "", "facebook_page" to "", "logo" to "", "description" to ""))
        addProperty("ecommerce_enabled", false)
    }

    private fun cardsJson(state: ServerState, user: JsonObject) = JsonArray().apply {
        state.cardsOf(user).forEach { c -> add(obj("id" to c.str("id"), "type" to c.str("type"), "alias" to c.str("alias"),
            "card_number" to c.str("card_number"), "favorite" to c.bool("favorite"))) }
    }

    /** models/Transaction: the request as sent (response_data) and, once paid, the receipt (webhook_data). */
    fun ServerState.transactionJson(p: JsonObject): JsonObject {
        val station = station(p.str("place"))
        val product = station?.child("gas_station_settings")?.objects("pumps")?.flatMap { it.objects("products") }
            ?.firstOrNull { it.str("sku") == p.str("sku") }?.str("name")
        val invoice = p.child("invoice")
        val code = station?.child("gas_station_settings")?.str("station_code")
        val approved = p.str("status") == "APPROVED"
        return obj("uid" to p.str("transaction_code"), "created_at" to p.str("created_at"), "transaction_code" to p.str("transaction_code"),
            "status" to p.str("status"),
            "place" to station?.let { obj("uid" to it.str("uid"), "name" to it.str("name"), "address" to it.str("address"), "city" to it.str("city")) },
            "response_data" to obj(
                "client" to obj("plate" to p.str("plate"), "nclient" to ""),
                "article" to p.str("sku")?.let { obj("sku" to it, "name" to product, "value" to p.double("amount")?.toString(),
                    "value_type" to p.str("value_type"), "quantity" to p.double("quantity")?.toString()) },
                "station" to obj("code" to code, "suply" to p.str("supply"))),
            "webhook_data" to if (!approved) null else obj(
                "state" to "APPROVED",
                "invoice" to obj("discount" to JsonArray(), "total_igv" to round2(p.double("amount")!! * 18 / 118),
                    "invoice_type" to (invoice?.str("voucher_type") ?: "BILL"), "total_amount" to p.double("amount"),
                    "customer_name" to invoice?.str("customer_name"), "document_type" to invoice?.str("document_type"),
                    "register_date" to p.str("created_at"), "invoice_number" to "B001-" + p.str("transaction_code")!!.filter { it.isDigit() },
                    "total_discount" to p.double("discount"), "document_number" to invoice?.str("document_number").orEmpty()),
                "station" to obj("code" to code, "suply" to p.str("supply")),
                "articles" to JsonArray().apply {
                    p.str("sku")?.let { add(obj("sku" to it, "name" to product, "amount" to p.double("amount")?.toString(), "measure" to "GAL",
                        "discount" to p.double("discount")?.toString(), "quantity" to p.double("quantity")?.toString())) }
                },
                "invoice_url" to ApiServer.url + "vouchers/${p.str("transaction_code")}/"))
    }

    // Helpers

    private fun matches(p: JsonObject, q: Map<String, String>): Boolean {
        val s = p.child("gas_station_settings")
        q["gas_station_see_autoservice"]?.let { if (p.bool("autoservice") != (it == "true")) return false }
        val services = mapOf("TIRE_REPAIR" to "with_tire_repair", "SHOP" to "with_shop", "CAR_WASH" to "with_car_wash",
            "TURNING_RADIUS_14" to "with_turning_radius_14", "FLEET" to "with_fleet", "LUBRICATION_CENTER" to "with_lubrication_center")
        csv(q["gas_station_services"]).forEach { if (s?.bool(services[it] ?: it) != true) return false }
        csv(q["gas_station_programs"]).forEach { if (s?.bool(if (it == "LATAM") "accept_latam" else "accept_promo_card") != true) return false }
        csv(q["gas_station_payment_methods"]).forEach { if (p.child("f2f_payment_methods")?.bool(it.lowercase()) != true) return false }
        csv(q["inner_products"]).forEach { uid -> if (p.objects("inner_products").none { it.str("uid") == uid }) return false }
        return true
    }

    /** Great-circle distance in metres from (lat, lng) to the place. */
    private fun metres(lat: Double, lng: Double, p: JsonObject): Double {
        val l = p.child("location") ?: return Double.MAX_VALUE
        val (la, lo) = Math.toRadians(l.double("latitude")!!) to Math.toRadians(l.double("longitude")!!)
        val (la0, lo0) = Math.toRadians(lat) to Math.toRadians(lng)
        val a = sin((la - la0) / 2).let { it * it } + cos(la0) * cos(la) * sin((lo - lo0) / 2).let { it * it }
        return 6_371_000 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    private fun page(req: ApiRequest, items: List<JsonObject>, size: Int, view: (JsonObject) -> JsonObject): JsonObject {
        val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return obj("count" to items.size,
            "next" to if (page * size < items.size) pageUrl(req, page + 1) else null,
            "previous" to if (page > 1) pageUrl(req, page - 1) else null,
            "results" to JsonArray().apply { items.drop((page - 1) * size).take(size).forEach { add(view(it)) } })
    }

    private fun pageUrl(req: ApiRequest, page: Int): String {
        val query = (req.query + ("page" to page.toString())).entries.joinToString("&") { "${it.key}=${it.value}" }
        return ApiServer.url.trimEnd('/') + req.path + "?" + query
    }

    private fun csv(value: String?) = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
    private fun JsonObject.strings(name: String): List<String> = getAsJsonArray(name)?.map { it.asString } ?: emptyList()
    private fun round2(v: Double) = round(v * 100) / 100
}
