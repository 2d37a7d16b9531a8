// A stand-in for the SDK's backend server, for the tests, the example and local runs.
// It is not the real backend: on 127.0.0.1 it serves the config it holds, gives each device an
// eltenix id of its own, and keeps the reports it receives so that they can be looked at.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/** A report as the stand-in received it: the appId of the query, the SDK's headers (decoded) and the body. */
data class ReceivedReport(val appId: String, val headers: Map<String, String>, val body: JSONObject)

/**
 * Small HTTP server answering the SDK's backend calls. Start it, point the SDK at the
 * returned url (system property `eltenix.backend.url`), and read what arrived.
 */
class BackendStandIn(@Volatile var config: String = DEFAULT_CONFIG) {

    /** While true, the report endpoint answers 500 and keeps nothing. */
    @Volatile
    var refuseReports: Boolean = false

    private val received = mutableListOf<ReceivedReport>()
    private val devices = mutableMapOf<String, Pair<Long, Long>>()
    private val nextId = AtomicLong(1_000_001L)
    private val inFlight = AtomicInteger()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The reports received so far, in arrival order. */
    val reports: List<ReceivedReport>
        get() = synchronized(received) { received.toList() }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its base url. */
    @Synchronized
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        return "http://127.0.0.1:${http.address.port}"
    }

    /** Stops the server, first letting requests in progress finish their answers (up to 1 s). */
    @Synchronized
    fun stop() {
        // A report is kept before it is answered; without this wait a caller that saw it and
        // stops at once could cut the answer off.
        val deadline = System.currentTimeMillis() + 1_000
        while (inFlight.get() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The code of every event of every received report, in order. */
    fun eventCodes(): List<String> {
        val codes = mutableListOf<String>()
        for (report in reports) {
            val packages = report.body.optJSONArray("packages") ?: continue
            for (i in 0 until packages.length()) {
                val features = packages.optJSONObject(i)?.optJSONArray("features") ?: continue
                for (j in 0 until features.length()) {
                    features.optJSONObject(j)?.optString("code", "")?.takeIf { it.isNotEmpty() }?.let { codes.add(it) }
                }
            }
        }
        return codes
    }

    /** The eltenix id given to each device id so far. */
    fun identifiedDevices(): Map<String, Long> =
        synchronized(devices) { devices.mapValues { it.value.first } }

    private fun handle(exchange: HttpExchange) {
        inFlight.incrementAndGet()
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val post = exchange.requestMethod == "POST"
            when {
                post && exchange.requestURI.path == "/v2/analytics/config" -> reply(exchange, 200, config)
                post && exchange.requestURI.path == "/v2/analytics/identification" -> identify(exchange)
                post && exchange.requestURI.path == "/v2/analytics/report" -> report(exchange, body)
                post && exchange.requestURI.path == "/v2/messaging/config" ->
                    reply(exchange, 200, """{"pushCategories":{"version":1,"categories":[]}}""")
                post && exchange.requestURI.path == "/v2/verify/payment" ->
                    reply(exchange, 200, """{"status":0,"verificationResult":""}""")
                exchange.requestMethod == "GET" && exchange.requestURI.path == "/reports" -> listReports(exchange)
                else -> reply(exchange, 404, "")
            }
        } catch (e: Exception) {
            // Fails in turn if an answer was already begun; the exchange is closed all the same.
            runCatching { reply(exchange, 500, "") }
        } finally {
            exchange.close()
            inFlight.decrementAndGet()
        }
    }

    private fun identify(exchange: HttpExchange) {
        val deviceId = sdkHeaders(exchange)["DeviceId"]
        if (deviceId.isNullOrEmpty()) {
            reply(exchange, 400, "")
            return
        }
        val (id, timestamp) = synchronized(devices) {
            devices.getOrPut(deviceId) { nextId.getAndIncrement() to System.currentTimeMillis() }
        }
        reply(exchange, 200, JSONObject().put("eltenixId", id).put("eltenixIdTimestamp", timestamp).toString())
    }

    private fun report(exchange: HttpExchange, body: String) {
        if (refuseReports) {
            reply(exchange, 500, "")
            return
        }
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            reply(exchange, 400, "")
            return
        }
        val appId = queryParam(exchange, "appId") ?: ""
        synchronized(received) { received.add(ReceivedReport(appId, sdkHeaders(exchange), json)) }
        reply(exchange, 200, "{}")
    }

    private fun listReports(exchange: HttpExchange) {
        val list = JSONArray()
        for (report in reports) {
            list.put(JSONObject().put("appId", report.appId).put("headers", JSONObject(report.headers)).put("body", report.body))
        }
        reply(exchange, 200, list.toString())
    }

    /** The SDK's headers under its own spelling, the base64 ones decoded. */
    private fun sdkHeaders(exchange: HttpExchange): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        for (name in BASE64_HEADERS + PLAIN_HEADERS) {
            // Headers.getFirst ignores case, so the server's capitalisation does not matter.
            val value = exchange.requestHeaders.getFirst(name) ?: continue
            headers[name] = if (name in BASE64_HEADERS) decode(value) else value
        }
        return headers
    }

    private fun decode(value: String): String =
        try {
            String(Base64.getDecoder().decode(value.trim()), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            value
        }

    private fun queryParam(exchange: HttpExchange, name: String): String? =
        exchange.requestURI.rawQuery?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }
            ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    private fun reply(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The config the stand-in gives by default; intervals in ms, long so that no timer fires during tests. */
        const val DEFAULT_CONFIG: String = "{\"eventParamsCount\":20,\"countForRequest\":100,\"sbsConfigVersion\":0," +
            "\"userCounting\":false,\"sessionTimeout\":600000,\"sendInterval\":600000,\"aliveInterval\":600000," +
            "\"currencyAccrualInterval\":600000,\"backgroundInterval\":600000,\"exclude\":{}}"

        private val BASE64_HEADERS = listOf("DeviceId", "PreviousDeviceId", "UserId", "PreviousUserId")
        private val PLAIN_HEADERS =
            listOf("EltenixId", "CrossPlatformEltenixId", "EltenixIdTimestamp", "X-Id-Encoding", "Content-type")
    }
}

/** Runs the stand-in on its own: args[0] is the port (default 8080), args[1] an optional JSON file with the config. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val config = args.getOrNull(1)?.let { File(it).readText().also { text -> JSONObject(text) } }
    val standIn = if (config != null) BackendStandIn(config) else BackendStandIn()
    val url = standIn.start(port)
    println("Backend stand-in listening on $url")
    Thread.currentThread().join()
}
