// Part of the API server stand-in for tests and runs: starts the in-process server and routes every call.
/*
 * README — the API server stand-in
 *
 * Stands in for the app's backend (the API behind data/api/ApiService.kt, reached by ApiController at
 * BuildConfig.API_URL = pom property api.url, "http://127.0.0.1:18080/"). Tests and the start runner run it in-process:
 * okhttp3 MockWebServer on 127.0.0.1 at the port of system property "api.url" (default above), with a Dispatcher
 * that routes by method + path template to handlers. Nothing is canned: answers are computed from ServerState,
 * seeded from stubs/seed.json (or -Dapi.seed=<file>), and calls change it (register adds a user, PATCH v5/me/ edits it…).
 *
 *   ApiServer.start()   once per JVM (idempotent; installs the host's maps stand-in, MapsHost, for every test and run);
 *   ApiServer.reset()   reload the seed (call before each test);
 *   ApiServer.state     the live state (users, devices, outbox…) for a test to read or arrange;
 *   ApiServer.calls     "METHOD /path status" of each call since the last reset.
 *
 * Conventions, as the app parses them: auth is `Authorization: Token <token>` (ApiRequest.user(), else 401
 * {"detail": …}); field errors are 400 {"field": ["message"]} / {"non_field_errors": [...]} (data/handlers/Error*,
 * models/ErrorObject); unknown paths are 404 {"detail": "No encontrado."}. The api-key header is not checked
 * (the app sends placeholders). Endpoints live in route modules, one file per area, listed in Routes.kt.
 * Files: ApiServer.kt, Router.kt (router, request/reply, JSON helpers), ServerState.kt, Routes.kt, *Routes.kt.
 */
package com.evvotec.stubs

import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object ApiServer {
    const val DEFAULT_URL = "http://127.0.0.1:18080/"

    val url: String get() = System.getProperty("api.url") ?: DEFAULT_URL
    private val prefix: List<String> by lazy { URI(url).path.orEmpty().split('/').filter { it.isNotEmpty() } }

    private var server: MockWebServer? = null
    private val router = Router().also { r -> modules.forEach { it.register(r) } }
    private var loaded: ServerState? = null

    val state: ServerState @Synchronized get() = loaded ?: ServerState.load().also { loaded = it }
    val calls: MutableList<String> = CopyOnWriteArrayList()

    @Synchronized
    fun start() {
        MapsHost.install()
        if (server != null) return
        state
        val port = URI(url).port.takeIf { it > 0 } ?: 80
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = respond(request)
            }
            start(InetAddress.getByName("127.0.0.1"), port)
        }
    }

    @Synchronized
    fun reset() {
        loaded = ServerState.load()
        calls.clear()
    }

    @Synchronized
    fun stop() {
        server?.shutdown()
        server = null
    }

    private fun respond(request: RecordedRequest): MockResponse {
        val method = request.method ?: "GET"
        val u = request.requestUrl
        val segments = (u?.pathSegments ?: request.path.orEmpty().substringBefore('?').split('/')).filter { it.isNotEmpty() }
        val path = segments.drop(if (segments.take(prefix.size) == prefix) prefix.size else 0).joinToString("/", "/", "/")
        val query = u?.let { q -> q.queryParameterNames.associateWith { q.queryParameter(it).orEmpty() } } ?: emptyMap()
        val headers = request.headers.toMap()
        val reply = answer(method, path, query, headers, request.body.readUtf8())
        calls += "$method $path ${reply.status}"
        return MockResponse().setResponseCode(reply.status).apply {
            reply.body?.let { setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(it)) }
        }
    }

    /** Runs the handler for one call against the state (also usable without HTTP). */
    @Synchronized
    fun answer(method: String, path: String, query: Map<String, String>, headers: Map<String, String>, body: String): Reply =
        try {
            val (handler, params) = router.find(method, path)
            handler(ApiRequest(method, path, params, query, headers, body, state))
        } catch (e: ApiError) {
            Reply(e.status, e.body)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, obj("detail" to "Error interno del servidor: ${e.message}"))
        }
}
