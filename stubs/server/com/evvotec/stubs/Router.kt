// Part of the API server stand-in for tests and runs: the tiny router, the request/reply types and JSON helpers.
package com.evvotec.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** One area of endpoints; each is listed once in Routes.kt. */
interface RouteModule {
    fun register(r: Router)
}

/** What a handler sees: the method, the path relative to the API base, `{x}` captures, query and headers, the body. */
class ApiRequest(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    headers: Map<String, String>,
    val bodyText: String,
    val state: ServerState,
) {
    private val headers = headers.mapKeys { it.key.lowercase() }

    fun header(name: String): String? = headers[name.lowercase()]

    /** The JSON body as an object (empty when there is none or it is not an object). */
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(bodyText) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    /** A body field as text; null when absent, JSON null or blank. */
    fun field(name: String): String? = json.str(name)?.takeIf { it.isNotBlank() }
}

class Reply(val status: Int, val body: JsonElement? = null)

fun ok(body: JsonElement) = Reply(200, body)
fun created(body: JsonElement) = Reply(201, body)
fun noContent() = Reply(204)

/** Thrown by handlers to answer an error; the dispatcher turns it into the reply. */
class ApiError(val status: Int, val body: JsonObject) : RuntimeException("HTTP $status $body")

fun fail(status: Int, body: JsonObject): Nothing = throw ApiError(status, body)

/** 400 with the Django-REST style body the app's Error* classes parse: {"field": ["message"]}. */
fun fieldError(field: String, message: String): Nothing = fail(400, obj(field to listOf(message)))

fun notFound(): Nothing = fail(404, obj("detail" to "No encontrado."))

/** Builds a JsonObject; values may be JsonElements or anything Gson can turn into a tree. Null values are left out. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) if (v != null) add(k, v as? JsonElement ?: gson.toJsonTree(v))
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { it !is JsonNull && it.isJsonPrimitive }?.asString
fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
fun JsonObject.int(name: String): Int = get(name)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
fun JsonObject.double(name: String): Double? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
fun JsonObject.child(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.objects(name: String): List<JsonObject> = getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

typealias Handler = (ApiRequest) -> Reply

/** Routes by method and path template ("/v5/me/programs/{program_id}/"); literal segments beat captures. */
class Router {
    private class Route(val method: String, val template: String, val handler: Handler) {
        val segments = template.split('/').filter { it.isNotEmpty() }
        val captures = segments.count { it.startsWith("{") }

        fun match(path: List<String>): Map<String, String>? {
            if (path.size != segments.size) return null
            val found = HashMap<String, String>()
            for ((s, p) in segments.zip(path)) {
                if (s.startsWith("{") && s.endsWith("}")) found[s.substring(1, s.length - 1)] = p
                else if (s != p) return null
            }
            return found
        }
    }

    private val routes = mutableListOf<Route>()

    fun get(template: String, h: Handler) = add("GET", template, h)
    fun post(template: String, h: Handler) = add("POST", template, h)
    fun put(template: String, h: Handler) = add("PUT", template, h)
    fun patch(template: String, h: Handler) = add("PATCH", template, h)
    fun delete(template: String, h: Handler) = add("DELETE", template, h)

    private fun add(method: String, template: String, h: Handler) {
        routes += Route(method, template, h)
    }

    /** The best route for a method and path with its captures; 404 when no template fits, 405 when only the method differs. */
    fun find(method: String, path: String): Pair<Handler, Map<String, String>> {
        val parts = path.split('/').filter { it.isNotEmpty() }
        val matching = routes.mapNotNull { r -> r.match(parts)?.let { r to it } }
        if (matching.isEmpty()) notFound()
        val best = matching.filter { it.first.method == method }.minByOrNull { it.first.captures }
            ?: fail(405, obj("detail" to "Método \"$method\" no permitido."))
        return best.first.handler to best.second
    }
}
