/*
 * Renders the ready state of the ride search and records what it sends. Each test builds the
 * composable with a lambda that appends to sent and then taps nodes. Finally it compares the
 * recorded events or actions with the expected order.
 */
package ride.search.ready

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import geo.Coordinate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import places.Place
import ride.search.SearchState.ReadyState
import ride.search.SearchState.ReadyState.ReadyItem
import ride.search.SearchState.ReadyState.Section
import ride.search.actions.ReadyStateAction
import ride.search.events.ReadyEvent

/** A screen tall enough for the whole list. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class ReadyStateContentTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Holds ReadyEvent and ReadyStateAction values alike, hence Any.
     */
    private val sent = mutableListOf<Any>()
    private val home = Place.Address(Coordinate(52.5, 13.4), "Home")

    @Test
    fun readyListShowsTwoRowsPerSectionUntilAllAreAskedFor() {
        // Three last rides, one favourite and one fixed station. The fixed stations' section is
        // hidden and loading is on.
        val state = ReadyState(
            lastRides = (1..3).map { ReadyItem.LastRide("Ride $it", "Yesterday", "ride-$it") },
            favorites = listOf(ReadyItem.Favorite("Home", "Main St 1", home)),
            fixedStations = listOf(ReadyItem.FixedStation("Depot", "", home)), pointsOfInterest = emptyList(),
            sections = listOf(Section.LastRides(), Section.Favorites(), Section.FixedStations(isVisible = false)),
            isLoading = true, loadingTitle = "Loading", loadingMessage = "Finding places",
        )
        compose.setContent { ReadyStateContent(state, { sent += it }) }
        // The loading message shows next to the list, and the last rides' title counts all three
        // rides.
        listOf("Finding places", "Last rides (3)").forEach { compose.onNodeWithText(it).assertExists() }
        // Ride 3 comes after the two rows that a section shows, and Depot is in the hidden
        // section.
        listOf("Ride 3", "Depot").forEach { compose.onNodeWithText(it).assertDoesNotExist() }
        compose.onNodeWithText("Home").performClick()
        // A clickable node under the Home row reports ManageFavoritePlace, while the row's own
        // text reports FavoritePlaceClicked.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Home"))).performClick()
        compose.onNodeWithText("Ride 1").performClick()
        // Expanding sends nothing: the expected list has only four entries, none of them from View
        // all or Show less.
        compose.onNodeWithText("View all").performClick()
        compose.onNodeWithText("Ride 3").performClick()
        compose.onNodeWithText("Show less").assertExists()
        assertEquals(listOf(ReadyEvent.FavoritePlaceClicked(home), ReadyEvent.ManageFavoritePlace(home), ReadyEvent.LastRideClicked("ride-1"),
            ReadyEvent.LastRideClicked("ride-3")), sent)
    }

    @Test
    fun settingsMenuClosesBeforeReportingTheChosenSetting() {
        compose.setContent {
            var expanded by remember { mutableStateOf(true) }
            // The callback records each action and closes the menu on CloseSettingsMenu, as a
            // caller owning expanded would.
            SettingsDropDownMenu(expanded) { sent += it; if (it == ReadyStateAction.CloseSettingsMenu) expanded = false }
            ReadyComposableSingletons.getContentLambda()()
        }
        compose.onNodeWithContentDescription("Ready").assertExists()
        // Choosing a setting sends CloseSettingsMenu before SelectSecondSetting. The entry then
        // disappears along with the closed menu.
        compose.onNodeWithText("Second setting").performClick()
        compose.onNodeWithText("Second setting").assertDoesNotExist()
        assertEquals(listOf(ReadyStateAction.CloseSettingsMenu, ReadyStateAction.SelectSecondSetting), sent)
    }
}
