/*
 * Builds the status page client against a local server and reads incidents through its repository.
 */
package statuspage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException
import standin.StatusPageStandIn
import statusapi.ApiIncident
import java.time.Instant

/** The status page client against the status page stand-in, which its `statuspage.baseUrl` setting points at. */
class StatusPageClientTest {

    @Test
    fun repositoryGivesTheUnresolvedIncidentsOfTheAppsPage() {
        StatusPageStandIn().use { server ->
            val outage = ApiIncident("1", "Outage", "investigating", Instant.parse("2024-05-01T10:00:00Z"))
            val delays = ApiIncident("3", "Delays", "monitoring", null)
            server.incidents += listOf(outage, ApiIncident("2", "Old outage", "resolved", null), delays)
            System.setProperty("statuspage.baseUrl", server.baseUrl)
            val client = StatusPageClient(debug = false)
            val repository = client.createRepository(client.createApi())
            // The resolved incident is dropped and the others keep their order.
            assertEquals(listOf(outage, delays), repository.incidents().blockingGet())

            // The server answers only for its own page id. Another id makes the call fail with a
            // 404 HttpException.
            server.pageId = "another-page"
            val error = assertThrows(HttpException::class.java) { repository.incidents().blockingGet() }
            assertEquals(404, error.code())
            // Cleared so that later clients don't use the closed server's address.
            System.clearProperty("statuspage.baseUrl")
        }
    }
}
