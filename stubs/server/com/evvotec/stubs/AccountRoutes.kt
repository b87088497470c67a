// Part of the API server stand-in for tests and runs: the account (verification of phone and email, deleting it) and the user's client record.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * GET v5/repsol/verify-mobile-number/ sends an SMS code to the user's mobile number (put in the outbox, type "sms",
 * as the person would read it); POST the same path with {"code"} checks the last one and marks the number verified
 * (400 {"non_field_errors"} as models/ErrorObject reads it when wrong). POST v5/verification-email/ mails a new
 * verification link; POST v5/delete-account/ removes the user and their devices. v5/repsol/client/: the user's
 * client record (models/UserRepsol): POST creates it from the user's data, GET reads it, PUT refreshes it from the
 * user's data (body {"repsol_client_number"}); POST and PUT answer data/handlers/ResponseUidRepsol.
 * The user update itself (data, password, phone) is PATCH v5/me/ in BootRoutes.
 */
object AccountRoutes : RouteModule {
    const val WRONG_CODE = "El código ingresado no es válido."

    override fun register(r: Router) {
        r.get("/v5/repsol/verify-mobile-number/") { req ->
            val user = req.user()
            val mobile = user.str("mobile_number") ?: fieldError("mobile_number", REQUIRED)
            req.state.send(obj("to" to mobile, "type" to "sms", "code" to req.state.newCode()))
            noContent()
        }
        r.post("/v5/repsol/verify-mobile-number/") { req ->
            val user = req.user()
            val sent = req.state.outbox.lastOrNull { it.str("type") == "sms" && it.str("to") == user.str("mobile_number") }
            if (sent == null || sent.str("code") != req.field("code")) fail(400, obj("non_field_errors" to listOf(WRONG_CODE)))
            user.addProperty("verified_mobile_number", true)
            noContent()
        }

        r.post("/v5/verification-email/") { req ->
            val user = req.user()
            req.state.send(obj("to" to user.str("email"), "type" to "verify_email", "code" to req.state.newCode()))
            noContent()
        }

        r.post("/v5/delete-account/") { req ->
            val user = req.user()
            req.state.data.getAsJsonArray("users").remove(user)
            req.state.data.getAsJsonArray("devices")?.removeAll { it.asJsonObject.str("user") == user.str("email") }
            ok(obj("detail" to "Tu cuenta ha sido eliminada."))
        }

        r.post("/v5/repsol/client/") { req ->
            val user = req.user()
            val client = user.child("repsol_client") ?: JsonObject().also {
                it.addProperty("repsol_client_number", "RC" + req.state.newCode())
                user.add("repsol_client", it)
            }
            refresh(client, user)
            created(obj("repsol_client_number" to client.str("repsol_client_number")))
        }
        r.get("/v5/repsol/client/") { req ->
            ok(req.user().child("repsol_client")?.deepCopy() ?: notFound())
        }
        r.put("/v5/repsol/client/") { req ->
            val user = req.user()
            val client = user.child("repsol_client")?.takeIf { it.str("repsol_client_number") == req.field("repsol_client_number") }
                ?: notFound()
            refresh(client, user)
            ok(obj("repsol_client_number" to client.str("repsol_client_number")))
        }
    }

    /** The client's personal data follow the user's. */
    private fun refresh(client: JsonObject, user: JsonObject) {
        client.addProperty("name", listOfNotNull(user.str("first_name"), user.str("last_name")).joinToString(" "))
        client.addProperty("birthdate", user.str("birthdate"))
        client.addProperty("gender", user.str("gender"))
        if (!client.has("promo_cards")) client.add("promo_cards", JsonArray())
        if (!client.has("programs")) client.add("programs", JsonArray())
    }
}
