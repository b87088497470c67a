// Part of the API server stand-in for tests and runs: the promotions of a benefit program and what a member does with them.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Seed key "promotions": sections, localities, items (the promotions, each with the program it belongs to, its
 * sections/categories/services/localities, external-code pool, raffle and its ticket codes), purchases and
 * redemptions per user; the server adds qr_codes, external_codes, leads, transfers and raffle_entries as members act.
 *
 * Sections (v5/me/programs/{p}/sections/), promotions paged and filtered by sections/categories/services/localities/search
 * (models/ProgramPromotionList, page size [PAGE_SIZE], `next` an absolute URL), the detail for the signed-in member
 * (models/ProgramPromotion: interested, purchase, was/is_transferred computed from the state), related promotions
 * (same section), QR code (models/PromotionQR), external codes (list, and POST takes the next free code of the
 * promotion's pool: {"Code"}), leads, transfer to a member by document (400 {"document_number"} when no member has it),
 * redemptions (filter pp_uid), the promotion's raffle and its registration with a ticket code, localities of an area.
 */
object PromotionsRoutes : RouteModule {
    const val PAGE_SIZE = 10
    const val NO_MEMBER = "No existe un miembro con este documento."
    const val SELF_TRANSFER = "No puedes transferirte un beneficio a ti mismo."
    const val ALREADY_TRANSFERRED = "Este beneficio ya fue transferido."
    const val NO_CODES = "No hay códigos disponibles para esta promoción."
    const val BAD_TICKET = "El código ingresado no es válido."
    const val USED_TICKET = "Este código ya fue registrado."

    override fun register(r: Router) {
        r.get("/v5/me/programs/{program_id}/sections/") { req ->
            req.user()
            val program = req.params.getValue("program_id")
            ok(JsonArray().apply { req.state.sections.filter { it.str("program") == program }.forEach { add(sectionJson(it)) } })
        }

        r.get("/v5/me/programs/{program_id}/promotions/") { req ->
            val user = req.user()
            val found = req.state.promotionsOf(req.params.getValue("program_id")).filter { matches(it, req.query) }
            val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val slice = found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
            val next = if (page * PAGE_SIZE < found.size) pageUrl(req, page + 1) else null
            val previous = if (page > 1) pageUrl(req, page - 1) else null
            ok(obj("count" to found.size, "next" to next, "previous" to previous,
                "results" to JsonArray().apply { slice.forEach { add(req.state.listJson(it, user)) } }))
        }

        r.get("/v5/me/programs/{program_id}/promotions/{promotion_uid}/") { req ->
            val user = req.user()
            ok(req.state.detailJson(req.promotion(), user))
        }

        r.get("/v5/me/programs/{program_id}/promotions/{promotion_uid}/related/") { req ->
            val user = req.user()
            val p = req.promotion()
            val sections = p.strings("sections")
            val related = req.state.promotionsOf(p.str("program")!!)
                .filter { it !== p && it.strings("sections").any { s -> s in sections } }
            ok(obj("count" to related.size, "results" to JsonArray().apply { related.forEach { add(req.state.listJson(it, user)) } }))
        }

        // The code a place scans to validate the promotion: a new one per request, kept until redeemed.
        r.post("/v5/me/programs/{program_uid}/promotions/{promotion_uid}/qrcode/") { req ->
            val user = req.user()
            val p = req.state.promotionsOf(req.params.getValue("program_uid"))
                .firstOrNull { it.str("promotion_uid") == req.params["promotion_uid"] } ?: notFound()
            val uid = "QR-" + req.state.newCode()
            val code = obj("uid" to uid, "qr" to qrImage(uid), "user" to user.str("email"),
                "promotion" to p.str("uid"), "created_at" to LocalDate.now().toString(), "redeemed" to false)
            req.state.promoList("qr_codes").add(code)
            created(obj("uid" to code.str("uid"), "qr" to code.str("qr")))
        }

        r.get("/v5/me/promotion/{promotion_uid}/external-code/") { req ->
            val user = req.user()
            val p = req.promotionByPromotionUid()
            val mine = req.state.promoObjects("external_codes").filter { it.str("promotion") == p.str("uid") && it.str("member") == user.str("email") }
            ok(obj("count" to mine.size, "results" to JsonArray().apply { mine.forEach { add(externalCodeJson(it)) } }))
        }
        r.post("/v5/me/promotion/{promotion_uid}/external-code/") { req ->
            val user = req.user()
            val p = req.promotionByPromotionUid()
            val taken = req.state.promoObjects("external_codes").map { it.str("code") }.toSet()
            val free = p.strings("code_pool").firstOrNull { it !in taken } ?: fail(400, obj("detail" to NO_CODES))
            req.state.promoList("external_codes").add(obj("uid" to "ext-" + req.state.newCode(), "promotion" to p.str("uid"),
                "member" to user.str("email"), "code" to free, "date" to LocalDate.now().toString()))
            created(obj("Code" to free))
        }

        // Body: the lead form's {parameter: text}, as Gson writes the app's org.json.JSONObject (under "nameValuePairs").
        r.post("/v5/me/programs/{program_uid}/promotions/{promotion_uid}/leads/") { req ->
            val user = req.user()
            val p = req.promotion("program_uid")
            val answers = req.json.child("nameValuePairs") ?: req.json
            for (field in p.child("lead_form")?.objects("form_fields").orEmpty()) {
                if (answers.str(field.str("parameter") ?: "").isNullOrBlank()) fieldError("non_field_errors", "${field.str("name")}: $REQUIRED")
            }
            req.state.promoList("leads").add(obj("user" to user.str("email"), "promotion" to p.str("uid"), "answers" to answers))
            created(JsonObject())
        }

        // Query: document_type, document_number, first_name, last_name, email of the member who receives it.
        r.post("/v5/me/programs/{program_uid}/promotions/{promotion_uid}/transferred/") { req ->
            val user = req.user()
            val p = req.promotion("program_uid")
            val number = req.query["document_number"]?.takeIf { it.isNotBlank() } ?: fieldError("document_number", REQUIRED)
            val member = req.state.member(req.query["document_type"], number) ?: fieldError("document_number", NO_MEMBER)
            if (member.str("document_number") == user.str("document_number")) fieldError("non_field_errors", SELF_TRANSFER)
            if (!p.bool("is_transferable") || req.state.transferOf(p, user) != null) fieldError("non_field_errors", ALREADY_TRANSFERRED)
            req.state.promoList("transfers").add(obj("from" to user.str("email"), "promotion" to p.str("uid"),
                "document_type" to member.str("document_type"), "document_number" to number,
                "first_name" to req.query["first_name"], "last_name" to req.query["last_name"], "email" to req.query["email"]))
            created(JsonObject())
        }

        r.get("/v5/me/programs/{program_uid}/redemptions/") { req ->
            val user = req.user()
            val program = req.params.getValue("program_uid")
            val pp = req.query["pp_uid"]?.takeIf { it.isNotEmpty() }
            val mine = req.state.promoObjects("redemptions").filter {
                it.str("user") == user.str("email") && it.str("program") == program && (pp == null || it.str("promotion") == pp)
            }
            ok(obj("count" to mine.size, "results" to JsonArray().apply { mine.forEach { add(req.state.redemptionJson(it)) } }))
        }

        r.get("/v5/me/programs/{program_id}/promotions/{promotion_uid}/raffles/{raffle_uid}/") { req ->
            val user = req.user()
            val raffle = req.raffle()
            ok(raffle.deepCopy().apply {
                remove("codes")
                addProperty("registered_codes", req.state.entriesOf(raffle, user).size)
            })
        }
        // Query: code (a ticket code of the raffle), area, mobile_number.
        r.post("/v5/me/programs/{program_id}/promotions/{promotion_uid}/raffles/{raffle_uid}/register/") { req ->
            val user = req.user()
            val raffle = req.raffle()
            val code = req.query["code"]?.takeIf { it.isNotBlank() } ?: fail(400, obj("detail" to BAD_TICKET))
            if (code !in raffle.strings("codes")) fail(400, obj("detail" to BAD_TICKET))
            if (req.state.promoObjects("raffle_entries").any { it.str("raffle") == raffle.str("uid") && it.str("code") == code })
                fail(400, obj("detail" to USED_TICKET))
            req.state.promoList("raffle_entries").add(obj("raffle" to raffle.str("uid"), "user" to user.str("email"), "code" to code,
                "area" to req.query["area"], "mobile_number" to req.query["mobile_number"]))
            created(obj("detail" to "¡Ya estás participando en ${raffle.str("name")}!", "image" to raffle.str("image")))
        }

        r.get("/v4/localities/") { req ->
            req.user()
            val area = req.query["area"]?.takeIf { it.isNotEmpty() }
            ok(JsonArray().apply {
                req.state.promoObjects("localities").filter { area == null || it.str("area") == area }
                    .forEach { add(obj("uid" to it.str("uid"), "name" to it.str("name"), "type" to "localities")) }
            })
        }
    }

    // The state of this area (seed key "promotions").

    private val ServerState.promos: JsonObject
        get() = data.getAsJsonObject("promotions") ?: JsonObject().also { data.add("promotions", it) }

    fun ServerState.promoList(name: String): JsonArray = promos.getAsJsonArray(name) ?: JsonArray().also { promos.add(name, it) }
    fun ServerState.promoObjects(name: String): List<JsonObject> = promos.objects(name)

    val ServerState.sections: List<JsonObject> get() = promoObjects("sections")
    fun ServerState.promotionsOf(program: String) = promoObjects("items").filter { it.str("program") == program }

    private fun ApiRequest.promotion(programKey: String = "program_id"): JsonObject =
        state.promotionsOf(params.getValue(programKey)).firstOrNull { it.str("uid") == params["promotion_uid"] } ?: notFound()

    private fun ApiRequest.promotionByPromotionUid(): JsonObject =
        state.promoObjects("items").firstOrNull { it.str("promotion_uid") == params["promotion_uid"] } ?: notFound()

    private fun ApiRequest.raffle(): JsonObject =
        promotion().child("raffle")?.takeIf { it.str("uid") == params["raffle_uid"] } ?: notFound()

    private fun ServerState.entriesOf(raffle: JsonObject, user: JsonObject) =
        promoObjects("raffle_entries").filter { it.str("raffle") == raffle.str("uid") && it.str("user") == user.str("email") }

    private fun ServerState.transferOf(p: JsonObject, user: JsonObject) =
        promoObjects("transfers").firstOrNull { it.str("promotion") == p.str("uid") && it.str("from") == user.str("email") }

    private fun JsonObject.strings(name: String): List<String> = getAsJsonArray(name)?.map { it.asString } ?: emptyList()

    private fun csv(value: String?): List<String> = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /** A promotion passes every filter given: any of the listed sections/categories/services/localities, and the text. */
    private fun matches(p: JsonObject, q: Map<String, String>): Boolean {
        for (key in listOf("sections", "categories", "services", "localities")) {
            val wanted = csv(q[key])
            if (wanted.isNotEmpty() && p.strings(key).none { it in wanted }) return false
        }
        val text = q["search"]?.trim().orEmpty()
        if (text.isNotEmpty()) {
            val hay = listOf(p.str("title"), p.str("content"), p.child("company_retail")?.str("name")).joinToString(" ")
            if (!hay.contains(text, ignoreCase = true)) return false
        }
        return true
    }

    private fun pageUrl(req: ApiRequest, page: Int): String {
        val query = (req.query + ("page" to page.toString())).entries.joinToString("&") { "${it.key}=${it.value}" }
        return ApiServer.url.trimEnd('/') + req.path + "?" + query
    }

    private fun sectionJson(s: JsonObject) = s.deepCopy().apply {
        remove("program")
        addProperty("isSelect", false)
        for (key in listOf("categories", "services", "localities")) if (!has(key)) add(key, JsonArray())
    }

    private fun externalCodeJson(c: JsonObject) =
        obj("uid" to c.str("uid"), "program_promotion" to c.str("promotion"), "member" to c.str("member"), "code" to c.str("code"), "date" to c.str("date"))

    /** How often the member used it (redemptions) against its limit per member (none: unlimited). */
    private fun ServerState.usage(p: JsonObject, user: JsonObject): Pair<Int, Boolean> {
        val used = promoObjects("redemptions").count { it.str("user") == user.str("email") && it.str("promotion") == p.str("uid") }
        val limit = p.get("limit_per_user")?.asInt
        return used to (limit == null || used < limit)
    }

    /** models/ProgramPromotionList. */
    fun ServerState.listJson(p: JsonObject, user: JsonObject): JsonObject {
        val (used, available) = usage(p, user)
        return obj("uid" to p.str("uid"), "image" to p.str("image"), "title" to p.str("title"), "type" to (p.str("type") ?: ""),
            "pin" to p.child("pin"), "company_retail" to p.child("company_retail"),
            "required_stamps" to p.int("required_stamps"), "available_stamps" to 0,
            "original_price" to p.double("original_price"), "allow_payment" to p.bool("allow_payment"),
            "is_used" to used, "is_available" to available, "is_blocked" to p.bool("is_blocked"))
    }

    /** models/ProgramPromotion for the signed-in member. */
    fun ServerState.detailJson(p: JsonObject, user: JsonObject): JsonObject {
        val (used, available) = usage(p, user)
        val purchase = promoObjects("purchases").firstOrNull { it.str("user") == user.str("email") && it.str("promotion") == p.str("uid") }
        val received = promoObjects("transfers").any { it.str("promotion") == p.str("uid") && it.str("document_number") == user.str("document_number") }
        val detail = p.deepCopy()
        for (key in listOf("program", "sections", "categories", "services", "localities", "code_pool", "limit_per_user")) detail.remove(key)
        detail.child("raffle")?.remove("codes")
        return detail.apply {
            addProperty("is_used", used)
            addProperty("is_available", available)
            addProperty("interested", promoObjects("leads").any { it.str("user") == user.str("email") && it.str("promotion") == p.str("uid") })
            addProperty("was_transferred", transferOf(p, user) != null)
            addProperty("is_transferred", received)
            purchase?.let { add("purchase", obj("uid" to it.str("uid"), "quantity" to it.int("quantity"), "total_balance" to it.double("total_balance"))) }
        }
    }

    /** models/Redemption. */
    fun ServerState.redemptionJson(r: JsonObject): JsonObject {
        val p = promoObjects("items").firstOrNull { it.str("uid") == r.str("promotion") }
        val program = data.objects("programs").firstOrNull { it.str("uid") == r.str("program") }
        return obj("uid" to r.str("uid"), "amount" to r.str("amount"), "created_at" to r.str("created_at"),
            "balance" to obj("subtotal" to r.str("subtotal"), "total" to r.str("total")),
            "place" to obj("uid" to r.str("place"), "address" to r.str("address")),
            "program_promotion" to obj("program_name" to program?.str("name"), "promotion_title" to p?.str("title")))
    }

    /** models/PromotionQR.qr: the QR image of the code that the place scans, as a PNG data URI the app loads. */
    private fun qrImage(code: String): String {
        val png = ByteArrayOutputStream().also { ImageIO.write(ScannerHost.qrImage(code, 240), "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
    }
}
