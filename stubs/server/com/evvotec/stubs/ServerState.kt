// Part of the API server stand-in for tests and runs: the in-memory state, loaded from stubs/seed.json.
package com.evvotec.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID

/**
 * Everything the server knows, as the JSON tree of the seed file (deep-copied, so a reset starts clean).
 * Users are stored as the server keeps them (password, token, area uid, points per program);
 * the views below turn them into the objects the app's models read.
 */
class ServerState(seed: JsonObject) {
    val data: JsonObject = seed.deepCopy()

    val app: JsonObject get() = data.getAsJsonObject("app")
    val appUpdate: JsonObject get() = data.getAsJsonObject("app_update")
    val countries: List<JsonObject> get() = data.objects("countries")
    val programs: List<JsonObject> get() = data.objects("programs")
    val users: List<JsonObject> get() = data.objects("users")
    /** People known as members of the company (by document) who may still have no account. */
    val members: List<JsonObject> get() = data.objects("members")
    /** Push devices registered by users: {user, registration_id, active}. */
    val devices: List<JsonObject> get() = data.objects("devices")
    /** Mail the server "sent" (reset password…): {to, type, code}; a test reads it as the person would. */
    val outbox: List<JsonObject> get() = data.objects("outbox")

    private fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }
    fun addUser(user: JsonObject) = list("users").add(user)
    fun addDevice(device: JsonObject) = list("devices").add(device)
    fun send(mail: JsonObject) = list("outbox").add(mail)

    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
    fun newCode(): String = (100000 + (Math.random() * 900000).toInt()).toString()

    fun userByToken(token: String?): JsonObject? = token?.let { t -> users.firstOrNull { it.str("token") == t } }
    fun userByEmail(email: String?): JsonObject? = email?.let { e -> users.firstOrNull { it.str("email").equals(e.trim(), true) } }
    fun userByDocument(type: String?, number: String?): JsonObject? =
        users.firstOrNull { it.str("document_number") == number && (type == null || it.str("document_type") == type) }
    fun member(type: String?, number: String?): JsonObject? =
        members.firstOrNull { it.str("document_number") == number && (type == null || it.str("document_type") == type) }
    fun program(uid: String): JsonObject? = programs.firstOrNull { it.str("uid") == uid }

    /** The country that holds an area, with the area; null for an unknown uid. */
    fun findArea(uid: String?): Pair<JsonObject, JsonObject>? {
        for (c in countries) c.objects("areas").firstOrNull { it.str("uid") == uid }?.let { return c to it }
        return null
    }

    // Views: the JSON shapes of models/Country, Area, UserBederr, App.

    fun countryRef(c: JsonObject) = obj("uid" to c.str("uid"), "name" to c.str("name"))

    fun areaJson(c: JsonObject, a: JsonObject) = obj("uid" to a.str("uid"), "name" to a.str("name"), "country" to countryRef(c))

    fun areaJson(uid: String?): JsonObject? = findArea(uid)?.let { (c, a) -> areaJson(c, a) }

    fun countryJson(c: JsonObject) = countryRef(c).apply {
        add("areas", JsonArray().apply { c.objects("areas").forEach { add(areaJson(c, it)) } })
    }

    fun userJson(u: JsonObject) = obj(
        "first_name" to u.str("first_name"), "last_name" to u.str("last_name"),
        "email" to u.str("email"), "birthdate" to u.str("birthdate"), "gender" to u.str("gender"),
        "document_type" to u.str("document_type"), "document_number" to u.str("document_number"),
        "mobile_number" to u.str("mobile_number"),
        "verified_email" to u.bool("verified_email"), "verified_mobile_number" to u.bool("verified_mobile_number"),
        "area" to areaJson(u.str("area")), "has_pin" to u.bool("has_pin"),
    )

    /** The app config (models/App) with the countries and their areas from the state. */
    fun appJson(): JsonObject = app.deepCopy().apply {
        add("countries", JsonArray().apply { countries.forEach { add(countryJson(it)) } })
    }

    companion object {
        const val AUTH_MISSING = "Las credenciales de autenticación no se proveyeron."
        const val AUTH_INVALID = "Token inválido."

        /** The seed file: system property "api.seed", else stubs/seed.json found from the working directory upwards. */
        fun seedFile(): File {
            System.getProperty("api.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                File(dir, "stubs/seed.json").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            error("stubs/seed.json not found (set -Dapi.seed=<file>)")
        }

        fun load(file: File = seedFile()) = ServerState(JsonParser.parseString(file.readText()).asJsonObject)
    }
}

/**
 * The signed-in user: the one whose token is in `Authorization: Token <t>`. Otherwise 401 with {"detail": …},
 * which data/handlers/customErrorUser shows through models/ErrorObject.detail.
 */
fun ApiRequest.user(): JsonObject {
    val header = header("Authorization")?.trim()
    if (header.isNullOrEmpty()) fail(401, obj("detail" to ServerState.AUTH_MISSING))
    return state.userByToken(header.removePrefix("Token").trim()) ?: fail(401, obj("detail" to ServerState.AUTH_INVALID))
}

const val REQUIRED = "Este campo es requerido."
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val DATE = Regex("^\\d{4}-\\d{2}-\\d{2}$")
private val DOCUMENT_TYPES = setOf("NATIONAL_ID", "FOREIGNER_ID", "PASSPORT", "TAX_ID", "OTHER")
/** The fields of data/handlers/Account that a user may set (register, PATCH v5/me/). */
val ACCOUNT_FIELDS = listOf("document_type", "document_number", "first_name", "last_name", "email", "birthdate",
    "gender", "password", "mobile_number", "area", "segments")

/** Errors of an Account body for [self] (null when registering), in the shape of data/handlers/ErrorAccount; empty when valid. */
fun ServerState.accountErrors(b: JsonObject, self: JsonObject?): JsonObject {
    val e = JsonObject()
    fun err(field: String, message: String) { if (!e.has(field)) e.add(field, gson.toJsonTree(listOf(message))) }
    b.str("email")?.let {
        if (!EMAIL.matches(it.trim())) err("email", "Introduzca una dirección de correo electrónico válida.")
        else if (userByEmail(it).let { o -> o != null && o !== self }) err("email", "Ya existe un usuario con este email.")
    }
    b.str("password")?.let { if (it.length < 6) err("password", "Asegúrese de que este campo tenga al menos 6 caracteres.") }
    b.str("document_type")?.let { if (it !in DOCUMENT_TYPES) err("document_type", "\"$it\" no es una elección válida.") }
    b.str("document_number")?.let { n ->
        if (userByDocument(b.str("document_type") ?: self?.str("document_type"), n).let { o -> o != null && o !== self })
            err("document_number", "Ya existe un usuario con este documento.")
    }
    b.str("birthdate")?.let { if (!DATE.matches(it)) err("birthdate", "La fecha tiene un formato erróneo. Use el formato YYYY-MM-DD.") }
    b.str("area")?.let { if (findArea(it) == null) err("area", "Clave primaria \"$it\" inválida - objeto no existe.") }
    return e
}

/** Copies the Account fields present in [b] onto the stored user; a new email or mobile number is unverified again. */
fun applyAccount(user: JsonObject, b: JsonObject) {
    for (f in ACCOUNT_FIELDS) {
        val v = b.get(f)?.takeIf { !it.isJsonNull } ?: continue
        if (f == "email" && !v.asString.equals(user.str("email"), true)) user.addProperty("verified_email", false)
        if (f == "mobile_number" && v.asString != user.str("mobile_number")) user.addProperty("verified_mobile_number", false)
        user.add(f, v.deepCopy())
    }
}
