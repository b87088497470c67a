// Part of the API server stand-in for tests and runs: the older generation's screens.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * GET v4/me/company/benefit-programs/levels/members/{dni}/verify/ (TransferVerifyFragment): 204 when a user or a member
 * holds that document, else 404 {"document_number"} as models/ErrorObject reads it.
 * POST v4/me/current-location/ (LocationInteractor): {"location": {"latitude", "longitude"}, "registration_id"}, as Gson
 * writes the app's org.json.JSONObject (under "nameValuePairs"); kept as the user's "current_location".
 * DELETE v5/me/programs/{program_id}/ (leave a program: its points go). GET v5/me/programs/{program_uid}/points/:
 * the user's points movements (seed old.point_movements) as data/handlers/ListResponsePoints. POST v5/me/programs/
 * with {"code"} (HomeRoutes hands it to [addPointsByCode]): a code of old.point_codes, once per user, adds its points.
 * GET v5/me/programs/{p}/boxes/ and …/boxes/{uid}/ (models/Box, BoxDetail): the boxes of old.boxes, their promotions
 * and how many of them the user has used (old.applied). POST v4/corporate-offers/{uid}/applied/?place=&document_number=
 * (ScanQrCodeActivity, the scanned place): a station that offers the promotion records the use in old.applied, else 400.
 * HomeRoutes' GET v5/programs/ takes added=true (ListMyProgramsFragment): only the programs the user is a member of.
 */
object OldRoutes : RouteModule {
    const val NOT_A_MEMBER = "No encontramos un socio con este documento."
    const val WRONG_CODE = "El código ingresado no es válido."
    const val WRONG_PLACE = "Este local no ofrece esta promoción."

    private fun old(s: ServerState): JsonObject = s.data.child("old") ?: JsonObject().also { s.data.add("old", it) }
    private fun movements(s: ServerState): JsonArray =
        old(s).getAsJsonArray("point_movements") ?: JsonArray().also { old(s).add("point_movements", it) }

    fun addPointsByCode(req: ApiRequest, code: String): Reply {
        val user = req.user()
        val found = old(req.state).objects("point_codes").firstOrNull { it.str("code").equals(code.trim(), true) }
        if (found == null || found.getAsJsonArray("used_by")?.any { it.asString == user.str("email") } == true)
            fail(400, obj("non_field_errors" to listOf(WRONG_CODE)))
        val program = found.str("program")!!
        val points = user.child("points") ?: JsonObject().also { user.add("points", it) }
        points.addProperty(program, points.int(program) + found.int("points"))
        (found.getAsJsonArray("used_by") ?: JsonArray().also { found.add("used_by", it) }).add(user.str("email"))
        movements(req.state).add(obj("uid" to "mv-" + req.state.newCode(), "user" to user.str("email"), "program" to program,
            "points" to found.int("points"), "description" to found.str("description"), "place" to found.child("place"),
            "awarded_at" to java.time.Instant.now().toString()))
        return created(obj("program" to program))
    }

    private fun boxJson(req: ApiRequest, box: JsonObject, user: JsonObject): JsonObject = with(PromotionsRoutes) {
        val uids = box.getAsJsonArray("promotions").map { it.asString }
        val items = req.state.promotionsOf(box.str("program")!!).filter { it.str("uid") in uids }
        val used = old(req.state).objects("applied").count { it.str("user") == user.str("email") && it.str("promotion") in uids }
        obj("uid" to box.str("uid"), "title" to box.str("title"), "description" to box.str("description"),
            "usage_limit" to box.int("usage_limit"), "used_promotions" to used, "is_locked" to (used >= box.int("usage_limit")),
            "promotions" to JsonArray().apply { items.forEach { add(req.state.listJson(it, user)) } })
    }

    override fun register(r: Router) {
        r.get("/v5/me/programs/{p}/boxes/") { req ->
            val user = req.user()
            val boxes = old(req.state).objects("boxes").filter { it.str("program") == req.params["p"] }
            ok(obj("count" to boxes.size, "next" to null, "results" to JsonArray().apply { boxes.forEach { add(boxJson(req, it, user)) } }))
        }

        r.get("/v5/me/programs/{p}/boxes/{uid}/") { req ->
            val user = req.user()
            val box = old(req.state).objects("boxes").firstOrNull { it.str("program") == req.params["p"] && it.str("uid") == req.params["uid"] }
            ok(boxJson(req, box ?: notFound(), user))
        }

        r.post("/v4/corporate-offers/{uid}/applied/") { req ->
            val user = req.user()
            val item = with(PromotionsRoutes) { req.state.promoObjects("items") }.firstOrNull { it.str("uid") == req.params["uid"] } ?: notFound()
            val place = with(PlacesRoutes) { req.state.station(req.query["place"]) }
            if (place?.getAsJsonArray("promotions")?.any { it.asString == item.str("promotion_uid") } != true)
                fail(400, obj("non_field_errors" to listOf(WRONG_PLACE)))
            (old(req.state).getAsJsonArray("applied") ?: JsonArray().also { old(req.state).add("applied", it) })
                .add(obj("user" to user.str("email"), "promotion" to item.str("uid"), "place" to place.str("uid")))
            noContent()
        }

        r.get("/v4/me/company/benefit-programs/levels/members/{dni}/verify/") { req ->
            req.user()
            val dni = req.params.getValue("dni")
            if (req.state.userByDocument(null, dni) == null && req.state.member(null, dni) == null)
                fail(404, obj("document_number" to listOf(NOT_A_MEMBER)))
            noContent()
        }

        r.delete("/v5/me/programs/{program_id}/") { req ->
            val points = req.user().child("points")
            if (points?.remove(req.params.getValue("program_id")) == null) notFound()
            noContent()
        }

        r.get("/v5/me/programs/{program_uid}/points/") { req ->
            val email = req.user().str("email")
            val mine = movements(req.state).map { it.asJsonObject }
                .filter { it.str("user") == email && it.str("program") == req.params["program_uid"] }
                .sortedByDescending { it.str("awarded_at") }
                .map { m -> obj("uid" to m.str("uid"), "points" to m.str("points"), "description" to m.str("description"),
                    "place" to m.child("place"), "awarded_at" to m.str("awarded_at")) }
            ok(obj("count" to mine.size, "next" to null, "previous" to null, "results" to JsonArray().apply { mine.forEach { add(it) } }))
        }

        r.post("/v4/me/current-location/") { req ->
            val user = req.user()
            val body = req.json.child("nameValuePairs") ?: req.json
            val loc = body.child("location")?.let { it.child("nameValuePairs") ?: it } ?: fieldError("location", REQUIRED)
            val lat = loc.double("latitude") ?: fieldError("latitude", "Se requiere un número válido.")
            val lng = loc.double("longitude") ?: fieldError("longitude", "Se requiere un número válido.")
            user.add("current_location", obj("latitude" to lat, "longitude" to lng, "registration_id" to body.str("registration_id")))
            noContent()
        }
    }
}
