/*
 * Stand-in for the status page server that statuspage.StatusPageClient reads: a plain HTTP server
 * on 127.0.0.1 that answers GET v1/pages/{pageId}/incidents/unresolved with the incidents of
 * [incidents] that are not resolved. The app does not start it: a test or run starts it and points
 * the `statuspage.baseUrl` setting at [baseUrl].
 */
package standin

import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import statusapi.ApiIncident

class StatusPageStandIn(port: Int = 0) : AutoCloseable {

    /** The page whose incidents are served, the one the client names; any other page is not found. */
    var pageId = "STATUSPAGE_PAGE_ID"

    /** The page's incidents; a test fills it. */
    val incidents: MutableList<ApiIncident> = CopyOnWriteArrayList()

    private val adapter = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).add(InstantJsonAdapter()).build()
        .adapter<List<ApiIncident>>(Types.newParameterizedType(List::class.java, ApiIncident::class.java))

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/", ::handle)
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val page = UNRESOLVED.matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
            val found = exchange.requestMethod == "GET" && page == pageId
            val unresolved = incidents.filter { it.status !in RESOLVED }
            val body = if (found) adapter.toJson(unresolved) else """{"error":"Not found"}"""
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (found) 200 else 404, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private companion object {
        val UNRESOLVED = Regex("/v1/pages/([^/]+)/incidents/unresolved")
        val RESOLVED = setOf("resolved", "postmortem")
    }
}
