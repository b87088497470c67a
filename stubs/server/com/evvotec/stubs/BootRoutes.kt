// Part of the API server stand-in for tests and runs: the endpoints of the boot chain (LoadViewModel and the update check).
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * App config (AppRepository.retrieveApp / retrieveAppFull), update check (RequestUpdateApp, UpdateApiService),
 * the user (getUser / me, PATCH v5/me/ for the area and the rest of Account), the benefit program
 * (ProgramRepository.retrieveBenefitProgram), countries and areas, and the area for a location (AppRepository.getArea).
 */
object BootRoutes : RouteModule {
    override fun register(r: Router) {
        // ?api_key= picks the app the key belongs to (none: every app; there is one).
        r.get("/v7/apps/") { req ->
            val key = req.query["api_key"]
            val app = req.state.appJson()
            ok(JsonArray().apply { if (key == null || key == app.str("api_key")) add(app) })
        }
        r.get("/v7/apps/{uid}/") { req ->
            req.state.appJson().takeIf { it.str("uid") == req.params["uid"] }?.let { ok(it) } ?: notFound()
        }
        r.get("/v4/application-update/android/") { req -> ok(req.state.appUpdate.deepCopy()) }

        r.get("/v5/me/") { req -> ok(req.state.userJson(req.user())) }
        r.patch("/v5/me/") { req ->
            val user = req.user()
            val errors = req.state.accountErrors(req.json, user)
            if (errors.size() > 0) fail(400, errors)
            applyAccount(user, req.json)
            ok(req.state.userJson(user))
        }

        r.get("/v5/me/programs/{program_id}/") { req ->
            val user = req.user()
            val program = req.state.program(req.params.getValue("program_id")) ?: notFound()
            ok(programJson(program, user))
        }

        r.get("/v5/countries/") { req -> ok(JsonArray().apply { req.state.countries.forEach { add(req.state.countryJson(it)) } }) }
        r.get("/v4/countries/") { req -> ok(JsonArray().apply { req.state.countries.forEach { add(req.state.countryJson(it)) } }) }
        r.get("/v5/areas/") { req ->
            val country = req.query["country"]?.takeIf { it.isNotEmpty() }
            ok(JsonArray().apply {
                req.state.countries.filter { country == null || it.str("uid") == country }
                    .forEach { c -> c.objects("areas").forEach { add(req.state.areaJson(c, it)) } }
            })
        }

        // Body: data/handlers/LocationRequest {"location": {"longitude": "..", "latitude": ".."}} -> LocationResponse {"area": …}:
        // the nearest area whose centre lies within its radius_km; no "area" when the point is outside them all.
        r.post("/v5/me/locations/") { req ->
            val user = req.user()
            val loc = req.json.child("location") ?: fieldError("location", REQUIRED)
            val lat = loc.double("latitude") ?: fieldError("latitude", "Se requiere un número válido.")
            val lng = loc.double("longitude") ?: fieldError("longitude", "Se requiere un número válido.")
            user.add("last_location", obj("latitude" to lat, "longitude" to lng))
            val hit = req.state.countries.flatMap { c -> c.objects("areas").map { c to it } }
                .map { (c, a) -> Triple(c, a, km(lat, lng, a.double("latitude") ?: 0.0, a.double("longitude") ?: 0.0)) }
                .filter { (_, a, d) -> d <= (a.double("radius_km") ?: 0.0) }
                .minByOrNull { it.third }
            ok(hit?.let { (c, a) -> obj("area" to req.state.areaJson(c, a)) } ?: JsonObject())
        }
    }

    /** models/BenefitProgram for a user: their points (user.points[uid]) and the level they fall in. */
    fun programJson(program: JsonObject, user: JsonObject): JsonObject {
        val uid = program.str("uid").orEmpty()
        val points = user.child("points")?.int(uid) ?: 0
        val levels = program.objects("levels").sortedBy { it.int("position") }.map { l ->
            l.deepCopy().apply { addProperty("is_active", points >= l.int("points") && points <= l.int("max_points")) }
        }
        val active = levels.firstOrNull { it.bool("is_active") }
        val goal = active?.int("max_points") ?: 0
        return program.deepCopy().apply {
            add("levels", JsonArray().apply { levels.forEach { add(it) } })
            addProperty("points", points)
            addProperty("goal", goal.toDouble())
            addProperty("achieved", points.toDouble())
            addProperty("progressed", if (goal > 0) points * 100.0 / goal else 0.0)
        }
    }

    /** Great-circle distance in km. */
    fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
}
