// Part of the API server stand-in for tests and runs: home (ads, dismissing a raffle of the carousel), the programs of a
// company and joining one (multi-company apps), and the user's product subscriptions. Seed: the "home" key.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Ads: GET v5/me/programs/{p}/ads/?type= (models/Advert of that program and type; BannerRepository asks for POP_UP).
 * Raffles: POST v5/me/programs/{p}/raffles/{uid}/dismiss/ (models/Message; recorded in home.raffle_dismissals; the list
 * itself is BenefitsRoutes', which leaves out the user's dismissed ones). Programs: GET v5/programs/?company= (paged models/BenefitProgramResume, `added` when the
 * user is a member, i.e. has points in it), POST v5/me/programs/ {"program"} (joins it with 0 points; BootRoutes'
 * GET v5/me/programs/{id}/ then gives the detail). Subscriptions (data/handlers/SubscriptionResume in the list,
 * data/handlers/Subscription in the detail): the user's own, seeded in home.subscriptions plus the ones OrderRoutes
 * stored in the top-level "subscriptions"; GET v5/subscriptions/?page=, GET v5/subscriptions/{uid}/, PATCH same with
 * {"status": "canceled_by_user"} cancels an active one (status and canceled_at), answering the subscription.
 */
object HomeRoutes : RouteModule {
    const val PAGE_SIZE = 22
    const val DISMISSED = "Sorteo descartado."
    const val CANCELED = "canceled_by_user"

    override fun register(r: Router) {
        r.get("/v5/me/programs/{program_id}/ads/") { req ->
            req.user()
            val type = req.query["type"]
            ok(JsonArray().apply {
                req.state.home.objects("ads")
                    .filter { it.str("program") == req.params["program_id"] && (type == null || it.str("type") == type) }
                    .forEach { add(it.deepCopy().apply { remove("program"); remove("type") }) }
            })
        }

        r.post("/v5/me/programs/{program_id}/raffles/{raffle_uid}/dismiss/") { req ->
            val user = req.user()
            val raffle = req.state.benefits.objects("raffles")
                .firstOrNull { it.str("uid") == req.params["raffle_uid"] && it.str("program") == req.params["program_id"] } ?: notFound()
            val dismissals = req.state.home.list("raffle_dismissals")
            if (dismissals.none { it.asJsonObject.str("user") == user.str("email") && it.asJsonObject.str("raffle") == raffle.str("uid") })
                dismissals.add(obj("user" to user.str("email"), "raffle" to raffle.str("uid")))
            ok(obj("detail" to DISMISSED))
        }

        r.get("/v5/programs/") { req ->
            val user = req.user()
            val company = req.query["company"]?.takeIf { it.isNotEmpty() }
            val programs = req.state.programs.filter { company == null || it.child("company")?.str("uid") == company }
                .filter { req.query["added"] != "true" || user.child("points")?.has(it.str("uid")) == true }
            ok(page(req, programs) { p ->
                val points = user.child("points")?.get(p.str("uid"))
                obj("uid" to p.str("uid"), "name" to p.str("name"), "company" to p.child("company"), "added" to (points != null),
                    "member" to points?.let { obj("points" to it.asInt) })
            })
        }
        r.post("/v5/me/programs/") { req ->
            req.field("code")?.let { return@post OldRoutes.addPointsByCode(req, it) }
            val user = req.user()
            val uid = req.field("program") ?: fieldError("program", REQUIRED)
            req.state.program(uid) ?: fieldError("program", "Clave primaria \"$uid\" inválida - objeto no existe.")
            val points = user.child("points") ?: JsonObject().also { user.add("points", it) }
            if (points.has(uid)) fail(400, obj("non_field_errors" to listOf("Ya eres miembro de este programa.")))
            points.addProperty(uid, 0)
            created(obj("program" to uid))
        }

        r.get("/v5/subscriptions/") { req ->
            val email = req.user().str("email")
            val mine = req.state.subscriptions.filter { it.str("user") == email }.sortedByDescending { createdAt(it) }
            ok(page(req, mine) { s ->
                subscriptionJson(s).apply {
                    addProperty("created_at", createdAt(s))
                    if (!has("canceled_at")) add("canceled_at", JsonNull.INSTANCE)
                }
            })
        }
        r.get("/v5/subscriptions/{uid}/") { req -> ok(subscriptionJson(req.subscription())) }
        r.patch("/v5/subscriptions/{uid}/") { req ->
            val subscription = req.subscription()
            if (req.field("status") != CANCELED) fieldError("status", "\"${req.field("status").orEmpty()}\" no es una elección válida.")
            if (subscription.str("status") != "active") fail(400, obj("non_field_errors" to listOf("La suscripción ya fue cancelada.")))
            subscription.addProperty("status", CANCELED)
            subscription.addProperty("canceled_at", now())
            ok(subscriptionJson(subscription))
        }
    }

    /** The signed-in user's subscription named in the path; 404 for another's or an unknown one. */
    private fun ApiRequest.subscription(): JsonObject {
        val email = user().str("email")
        return state.subscriptions.firstOrNull { it.str("uid") == params["uid"] && it.str("user") == email } ?: notFound()
    }

    private fun subscriptionJson(s: JsonObject) = s.deepCopy().apply { remove("user"); remove("place") }

    private fun createdAt(s: JsonObject) = s.str("created_at") ?: "${s.str("starts_date")}T00:00:00"

    private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

    private fun page(req: ApiRequest, items: List<JsonObject>, view: (JsonObject) -> JsonObject): JsonObject {
        val number = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val from = (number - 1) * PAGE_SIZE
        if (from > 0 && from >= items.size) notFound()
        val url = ApiServer.url.trimEnd('/') + req.path + "?page="
        return obj(
            "count" to items.size,
            "next" to (if (from + PAGE_SIZE < items.size) url + (number + 1) else null),
            "previous" to (if (number > 1) url + (number - 1) else null),
            "results" to JsonArray().apply { items.drop(from).take(PAGE_SIZE).forEach { add(view(it)) } },
        )
    }

    private fun JsonObject.list(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }
}

/** The "home" part of the state (seed key "home"). */
val ServerState.home: JsonObject get() = data.child("home") ?: JsonObject().also { data.add("home", it) }

/** Every product subscription: the seeded ones and those created through OrderRoutes. */
val ServerState.subscriptions: List<JsonObject> get() = home.objects("subscriptions") + data.objects("subscriptions")
