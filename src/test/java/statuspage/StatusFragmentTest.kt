/*
 * Checks the service status screen opened from the home, against a status page server set through
 * the statuspage.baseUrl property. onStatus launches the signed-in app, opens the entry and runs
 * the checks before the activity closes.
 */
package statuspage

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.BackendTest
import screen.launchApp
import screen.openFromHome
import screen.waitForText
import standin.StatusPageStandIn
import statusapi.ApiIncident

/** The service status, opened from the app's home, against the status page stand-in. */
@RunWith(RobolectricTestRunner::class)
class StatusFragmentTest : BackendTest() {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun onStatus(block: () -> Unit) = launchApp().use { app ->
        app.onActivity { it.openFromHome("Service status") }
        block()
    }

    @Test
    fun unresolvedIncidentsShowAndAnUnreachablePageShowsItsError() {
        val server = StatusPageStandIn()
        server.incidents += listOf(ApiIncident("1", "Outage", "investigating", null), ApiIncident("2", "Old outage", "resolved", null))
        System.setProperty("statuspage.baseUrl", server.baseUrl)
        onStatus {
            compose.waitForText("Outage (investigating)")
            // The resolved incident is left out, even when matched as a substring.
            assertTrue(compose.onAllNodesWithText("Old outage", substring = true).fetchSemanticsNodes().isEmpty())
        }
        // Closed before the second launch, so the page cannot be reached and the screen shows its
        // load error.
        server.close()
        onStatus { compose.waitForText("The service status could not be loaded.") }
    }
}
