// Part of the API server stand-in for tests and runs: sign-in, registration, push devices and password reset.
package com.evvotec.stubs

import com.google.gson.JsonObject

/**
 * POST v5/login/ (email + password, document + password, or document only when the app's signin_methods has
 * ONLY_DOCUMENT) -> models/UserToken; errors as data/handlers/ErrorLogin. POST v5/validate/ -> models/Affiliation.
 * POST v5/register/ (data/handlers/Account) -> UserToken; errors as ErrorAccount. FCM devices (DeviceRequest),
 * and POST v5/me/reset_password/ (ResetEmailRequest; errors as ErrorResetEmail), which puts a mail in the outbox.
 * POST v5/login/mobile/facebook/ (LoginFacebookData) -> UserToken.
 */
object AuthRoutes : RouteModule {
    const val BAD_CREDENTIALS = "No puede iniciar sesión con las credenciales proporcionadas."

    override fun register(r: Router) {
        r.post("/v5/login/") { req ->
            val s = req.state
            val email = req.field("email")
            val password = req.field("password")
            val type = req.field("document_type")
            val number = req.field("document_number")
            val user = when {
                email != null -> {
                    if (password == null) fieldError("password", REQUIRED)
                    s.userByEmail(email)?.takeIf { it.str("password") == password } ?: badCredentials()
                }
                number != null -> {
                    val found = s.userByDocument(type, number) ?: if (s.member(type, number) != null)
                        fail(400, obj("has_valid_member" to true,
                            "non_field_errors" to listOf("Eres socio pero aún no tienes una cuenta. Regístrate para continuar.")))
                    else fieldError("document_number", "No encontramos una cuenta con este documento.")
                    when {
                        password != null -> found.takeIf { it.str("password") == password } ?: badCredentials()
                        s.app.objects("signin_methods").any { it.str("type") == "ONLY_DOCUMENT" } -> found
                        else -> fieldError("password", REQUIRED)
                    }
                }
                else -> fail(400, obj("non_field_errors" to listOf("Debe incluir \"email\" y \"password\".")))
            }
            ok(obj("token" to tokenOf(s, user)))
        }

        // Facebook's access token as the app got it from the Facebook SDK: checked against the accounts Facebook knows
        // (seed "facebook_accounts", as the Graph API would answer); the user with that Facebook uid or email signs in,
        // or is registered from the Facebook profile. Errors as data/handlers/ErrorLoginFacebook.
        r.post("/v5/login/mobile/facebook/") { req ->
            val s = req.state
            val uid = req.field("uid") ?: fieldError("uid", REQUIRED)
            val account = s.data.objects("facebook_accounts")
                .firstOrNull { it.str("uid") == uid && it.str("access_token") == req.field("access_token") }
                ?: fail(400, obj("non_field_errors" to listOf("El token de Facebook no es válido.")))
            val user = s.users.firstOrNull { it.str("facebook_uid") == uid } ?: s.userByEmail(account.str("email"))
                ?: JsonObject().also {
                    for (f in listOf("email", "first_name", "last_name")) it.addProperty(f, account.str(f))
                    it.addProperty("verified_email", true)
                    it.addProperty("verified_mobile_number", false)
                    s.addUser(it)
                }
            user.addProperty("facebook_uid", uid)
            ok(obj("token" to tokenOf(s, user)))
        }

        r.post("/v5/validate/") { req ->
            val s = req.state
            val type = req.field("document_type")
            val number = req.field("document_number") ?: fieldError("document_number", REQUIRED)
            val user = s.userByDocument(type, number)
            val member = s.member(type, number)
            ok(obj(
                "can_register" to (user == null && member != null),
                "is_registered" to (user != null),
                "has_password" to !user?.str("password").isNullOrEmpty(),
                "is_member" to (user != null || member != null),
                "message" to when {
                    user != null -> "Ya tienes una cuenta. Inicia sesión."
                    member != null -> "Eres socio. Completa tu registro."
                    else -> "No encontramos un socio con este documento."
                },
            ))
        }

        // A member (document in "members") may register without a password; the member's data fill what the body lacks.
        r.post("/v5/register/") { req ->
            val s = req.state
            val b = req.json
            val errors = s.accountErrors(b, null)
            val member = req.field("document_number")?.let { s.member(req.field("document_type"), it) }
            if (req.field("email") == null) errors.add("email", gson.toJsonTree(listOf(REQUIRED)))
            if (req.field("password") == null && member == null) errors.add("password", gson.toJsonTree(listOf(REQUIRED)))
            if (errors.size() > 0) fail(400, errors)
            val user = JsonObject()
            member?.let { m -> m.keySet().filter { it in ACCOUNT_FIELDS }.forEach { user.add(it, m.get(it).deepCopy()) } }
            applyAccount(user, b)
            user.addProperty("verified_email", false)
            user.addProperty("verified_mobile_number", false)
            user.addProperty("token", s.newToken())
            s.addUser(user)
            s.send(obj("to" to user.str("email"), "type" to "verify_email", "code" to s.newCode()))
            created(obj("token" to user.str("token")))
        }

        r.post("/v4/me/devices/gcm/") { req ->
            val user = req.user()
            val id = req.field("registration_id") ?: fieldError("registration_id", REQUIRED)
            val device = req.state.devices.firstOrNull { it.str("registration_id") == id }
                ?: JsonObject().also { req.state.addDevice(it) }
            device.addProperty("user", user.str("email"))
            device.addProperty("registration_id", id)
            device.addProperty("active", true)
            created(device.deepCopy())
        }
        r.post("/v4/me/devices/gcm/disable/") { req ->
            val user = req.user()
            val id = req.field("registration_id") ?: fieldError("registration_id", REQUIRED)
            val device = req.state.devices.firstOrNull { it.str("registration_id") == id && it.str("user") == user.str("email") }
                ?: notFound()
            device.addProperty("active", false)
            ok(device.deepCopy())
        }

        r.post("/v5/me/reset_password/") { req ->
            val s = req.state
            val email = req.field("email") ?: fieldError("email", REQUIRED)
            val user = s.userByEmail(email) ?: fieldError("email", "No existe una cuenta con este correo electrónico.")
            s.send(obj("to" to user.str("email"), "type" to "reset_password", "code" to s.newCode()))
            ok(obj("detail" to "Te enviamos un correo para restablecer tu contraseña."))
        }
    }

    private fun badCredentials(): Nothing = fail(400, obj("non_field_errors" to listOf(BAD_CREDENTIALS)))

    /** The user's token (DRF authtoken style: one per user, kept across logins). */
    private fun tokenOf(s: ServerState, user: JsonObject): String =
        user.str("token") ?: s.newToken().also { user.addProperty("token", it) }
}
