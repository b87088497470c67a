// Part of the API server stand-in for tests and runs: notifications, polls, satisfaction surveys, raffles, coupons,
// external benefit programs and the LATAM Pass miles program. Seed: the "benefits" key of stubs/seed.json.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Notifications: GET v5/me/notifications/?page= (the user's, newest first, models/Notification with seen_at for that
 * user) and GET v5/me/programs/notifications/{uid}/ (which marks it seen). Polls (models/Polls, is_answered per user):
 * GET v4/me/programs/{p}/polls/ (paged, next as an absolute URL for getMorePolls) and …/polls/{uid}/; POST
 * v4/me/polls/{uid}/response/ with PollSend {"answer": [{"question", "marked"}]}: every question needs a marked
 * option of its own, one only when it isn't multiple choice. Satisfaction surveys (SatisfactionSurveyModel): GET
 * v5/me/programs/{p}/surveys/responses/ (the user's pending ones), GET and PUT …/{uid}/ ({"was_skipped", "answer",
 * "score"} -> MessageResponse). Raffles: GET v5/me/programs/{p}/raffles/ (is_participating per user), POST
 * …/{uid}/register/ ({"email", "mobile_number", "area"} -> Message). Coupons: GET v5/me/programs/{p}/coupons/ (the
 * user's, paged, next as an absolute URL). GET v5/me/company/{company}/external-programs/. LATAM Pass: POST
 * v5/latam/client/ (member id), GET and POST v5/repsol/programs/latam/terms/ (accept with the member id), GET
 * v5/latam/miles/ (only for a member who accepted the terms).
 */
object BenefitsRoutes : RouteModule {
    const val PAGE_SIZE = 10
    private val RAFFLE_EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    override fun register(r: Router) {
        // ----- notifications
        r.get("/v5/me/notifications/") { req ->
            val email = req.user().str("email")
            val mine = req.state.benefits.objects("notifications").filter { it.str("user") == email }
                .sortedByDescending { it.str("created_at") }
            ok(page(req, mine) { notificationJson(it, email) })
        }
        r.get("/v5/me/programs/notifications/{uid}/") { req ->
            val email = req.user().str("email")
            val n = req.state.benefits.objects("notifications")
                .firstOrNull { it.str("uid") == req.params["uid"] && it.str("user") == email } ?: notFound()
            n.list("seen_by").let { seen -> if (seen.none { it.asJsonObject.str("user") == email }) seen.add(obj("user" to email, "at" to now())) }
            ok(notificationJson(n, email))
        }

        // ----- polls
        r.get("/v4/me/programs/{program}/polls/") { req ->
            val email = req.user().str("email")
            val polls = req.state.benefits.objects("polls").filter { it.str("program") == req.params["program"] }
            ok(page(req, polls) { pollJson(it, email) })
        }
        r.get("/v4/me/programs/{program}/polls/{uid}/") { req ->
            val email = req.user().str("email")
            ok(pollJson(req.state.poll(req.params["uid"])?.takeIf { it.str("program") == req.params["program"] } ?: notFound(), email))
        }
        r.post("/v4/me/polls/{uid}/response/") { req ->
            val email = req.user().str("email")
            val poll = req.state.poll(req.params["uid"]) ?: notFound()
            if (answered(poll, email)) fail(400, obj("non_field_errors" to listOf("Ya respondiste esta encuesta.")))
            val given = req.json.getAsJsonArray("answer")?.map { it.asJsonObject } ?: fieldError("answer", REQUIRED)
            for (q in poll.objects("questions")) {
                val marked = given.firstOrNull { it.str("question") == q.str("uid") }
                    ?.getAsJsonArray("marked")?.map { it.asString }.orEmpty()
                val options = q.objects("options").map { it.str("uid") }
                if (marked.isEmpty() || marked.any { it !in options } || (!q.bool("is_multiple_options") && marked.size > 1))
                    fieldError("answer", "Responde la pregunta \"${q.str("text")}\".")
            }
            poll.list("responses").add(obj("user" to email, "answer" to req.json.get("answer"), "at" to now()))
            created(obj("successful_message" to poll.str("successful_message")))
        }

        // ----- satisfaction surveys
        r.get("/v5/me/programs/{program}/surveys/responses/") { req ->
            val email = req.user().str("email")
            val pending = req.state.benefits.objects("surveys")
                .filter { it.str("user") == email && it.str("program") == req.params["program"] && it.child("response") == null }
            ok(page(req, pending) { obj("uid" to it.str("uid"), "created_at" to it.str("created_at"), "place_name" to it.str("place_name")) })
        }
        r.get("/v5/me/programs/{program}/surveys/responses/{uid}/") { req ->
            ok(surveyJson(pendingSurvey(req)))
        }
        r.put("/v5/me/programs/{program}/surveys/responses/{uid}/") { req ->
            val survey = pendingSurvey(req)
            val form = survey.child("satisfaction_survey") ?: JsonObject()
            val skipped = req.json.bool("was_skipped")
            if (!skipped) {
                val score = req.json.get("score")?.takeIf { it.isJsonPrimitive }?.asInt ?: fieldError("score", REQUIRED)
                if (score < form.int("min_score") || score > form.int("max_score"))
                    fieldError("score", "Califica de ${form.int("min_score")} a ${form.int("max_score")}.")
                val options = form.objects("questions").flatMap { q -> q.objects("options").map { q.str("uid") to it.str("uid") } }
                req.json.getAsJsonArray("answer")?.map { it.asJsonObject }?.forEach { a ->
                    if (a.getAsJsonArray("options")?.any { (a.str("question") to it.asString) !in options } != false)
                        fieldError("answer", "Opción inválida.")
                }
            }
            survey.add("response", req.json.deepCopy().apply { addProperty("at", now()) })
            ok(obj("successful_message" to if (skipped) null else "¡Gracias por tu calificación!"))
        }

        // ----- raffles
        r.get("/v5/me/programs/{program}/raffles/") { req ->
            val email = req.user().str("email")
            val dismissed = req.state.home.list("raffle_dismissals").map { it.asJsonObject }.filter { it.str("user") == email }.map { it.str("raffle") }
            val raffles = req.state.benefits.objects("raffles").filter { it.str("program") == req.params["program"] && it.str("uid") !in dismissed }
            ok(page(req, raffles) { raffleJson(it, email) })
        }
        r.post("/v5/me/programs/{program}/raffles/{uid}/register/") { req ->
            val user = req.user()
            val raffle = req.state.benefits.objects("raffles")
                .firstOrNull { it.str("uid") == req.params["uid"] && it.str("program") == req.params["program"] } ?: notFound()
            val email = req.field("email") ?: fieldError("email", REQUIRED)
            if (!RAFFLE_EMAIL.matches(email)) fieldError("email", "Introduzca una dirección de correo electrónico válida.")
            val phone = req.field("mobile_number") ?: fieldError("mobile_number", REQUIRED)
            if (raffle.str("end_date").orEmpty() < today()) fail(400, obj("non_field_errors" to listOf("El sorteo ya terminó.")))
            if (participating(raffle, user.str("email"))) fail(400, obj("non_field_errors" to listOf("Ya estás participando en este sorteo.")))
            raffle.list("participants").add(obj("user" to user.str("email"), "email" to email, "mobile_number" to phone, "area" to req.field("area")))
            created(obj("detail" to "Se registró en el sorteo exitosamente"))
        }

        // ----- coupons
        r.get("/v5/me/programs/{program}/coupons/") { req ->
            val email = req.user().str("email")
            val coupons = req.state.benefits.objects("coupons")
                .filter { it.str("user") == email && it.str("program") == req.params["program"] && !it.bool("is_redeemed") }
            ok(page(req, coupons) { c -> c.deepCopy().apply { remove("user"); remove("program") } })
        }

        // ----- external programs
        r.get("/v5/me/company/{company}/external-programs/") { req ->
            req.user()
            val programs = req.state.benefits.objects("external_programs").filter { it.str("company") == req.params["company"] }
            ok(page(req, programs) { p -> p.deepCopy().apply { remove("company") } })
        }

        // ----- LATAM Pass
        r.post("/v5/latam/client/") { req ->
            val email = req.user().str("email")
            val member = req.state.latamMember(email) ?: obj(
                "user" to email, "latam_member_id" to "LP" + (10000000 + req.state.latamMembers.size() + 1), "accepted_terms" to false,
            ).also { req.state.latamMembers.add(it) }
            ok(obj("latam_member_id" to member.str("latam_member_id")))
        }
        r.get("/v5/repsol/programs/latam/terms/") { req ->
            req.user()
            ok(obj("term_and_conditions" to req.state.benefits.child("latam")?.str("terms")))
        }
        r.post("/v5/repsol/programs/latam/terms/") { req ->
            val email = req.user().str("email")
            val member = req.state.latamMember(email) ?: fail(400, obj("detail" to "Primero regístrate en LATAM Pass."))
            if (req.field("membership_number") != member.str("latam_member_id"))
                fieldError("membership_number", "El número de socio no corresponde.")
            member.addProperty("accepted_terms", true)
            member.addProperty("accept_publicity", req.json.bool("accept_publicity"))
            created(obj("detail" to "Afiliación registrada."))
        }
        r.get("/v5/latam/miles/") { req ->
            val email = req.user().str("email")
            req.state.latamMember(email)?.takeIf { it.bool("accepted_terms") }
                ?: fail(400, obj("detail" to "Aún no eres socio de la alianza Marca Ejemplo - LATAM Pass."))
            val miles = req.state.benefits.child("latam")?.child("miles")?.child(email.orEmpty())
            ok(obj("miles" to (miles?.str("miles") ?: "0"), "last_miles" to (miles?.str("last_miles") ?: "0")))
        }
    }

    /** One page (?page=, from 1) of [items] as a ListResponse; next/previous are absolute URLs of this path. */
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

    private fun notificationJson(n: JsonObject, email: String?) = n.deepCopy().apply {
        remove("user")
        remove("seen_by")
        add("seen_at", n.list("seen_by").firstOrNull { it.asJsonObject.str("user") == email }?.asJsonObject?.get("at") ?: JsonNull.INSTANCE)
    }

    private fun answered(poll: JsonObject, email: String?) = poll.list("responses").any { it.asJsonObject.str("user") == email }

    private fun pollJson(p: JsonObject, email: String?) = p.deepCopy().apply {
        remove("program")
        remove("responses")
        addProperty("is_answered", answered(p, email))
    }

    /** The user's survey response of the path that is still unanswered; 404 otherwise. */
    private fun pendingSurvey(req: ApiRequest): JsonObject {
        val email = req.user().str("email")
        return req.state.benefits.objects("surveys").firstOrNull {
            it.str("uid") == req.params["uid"] && it.str("user") == email && it.str("program") == req.params["program"] &&
                it.child("response") == null
        } ?: notFound()
    }

    private fun surveyJson(s: JsonObject) = s.deepCopy().apply {
        remove("user")
        remove("program")
        remove("response")
    }

    private fun participating(raffle: JsonObject, email: String?) = raffle.list("participants").any { it.asJsonObject.str("user") == email }

    private fun raffleJson(r: JsonObject, email: String?) = r.deepCopy().apply {
        remove("program")
        remove("participants")
        addProperty("is_participating", participating(r, email))
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}

/** The "benefits" part of the state (seed key "benefits"). */
val ServerState.benefits: JsonObject get() = data.child("benefits") ?: JsonObject().also { data.add("benefits", it) }

fun ServerState.poll(uid: String?): JsonObject? = benefits.objects("polls").firstOrNull { it.str("uid") == uid }

val ServerState.latamMembers: JsonArray
    get() = (benefits.child("latam") ?: JsonObject().also { benefits.add("latam", it) }).list("members")

fun ServerState.latamMember(email: String?): JsonObject? =
    latamMembers.map { it.asJsonObject }.firstOrNull { it.str("user") == email }

/** An array member of this object, created empty when missing. */
private fun JsonObject.list(name: String): JsonArray =
    get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(name, it) }
