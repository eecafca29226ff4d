/*
 * Renders RideStatusContent directly, with fixed texts, one hop, a loaded ride and an unlock state
 * held in compose state. Every click is recorded as a RideStatusAction in a list. The tests check
 * what a ready sheet shows and which action each control sends, how a loading sheet shows its
 * errors, and that the unlock slider works again after a failed unlock.
 */
package app.ride.status2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.ride.model.RideData
import app.ride.model.RideMode
import app.ride.state.UnlockState
import app.ride.status.RideStatusAction
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiRideResponse
import geo.Coordinate
import highlight.HighlightContent
import hops.HopItem
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.asFlow
import message.ErrorMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ridemodel.RideState
import ridemodel.RideStatus
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class RideStatusContentTest {
    @get:Rule
    val compose = createComposeRule()

    private val actions = mutableListOf<RideStatusAction>()
    /**
     * The hop arrives at Main Station on platform p-2 and is titled "Bus 42". The list of plates
     * is left empty.
     */
    private val hop = HopItem("Alexanderplatz", "10:00", Coordinate(52.52, 13.41), "p-1", "Main Station", "10:15", Coordinate(52.53, 13.37),
        "p-2", 15, ApiOfferedSolution.Hop.Type.DRT, ErrorMessage.fromText("Bus 42"), true, true, emptyList())
    private val ride = RideState.LoadedState(RideData(ApiRideResponse("r", "p", null), Instant.EPOCH), RideStatus.Upcoming.Approaching, RideMode.Active)

    /**
     * Held in compose state, so assigning a new unlock state recomposes the shown content without
     * calling show again.
     */
    private var unlock by mutableStateOf<UnlockState>(UnlockState.ContactHelpService("+49 30 1234"))

    /**
     * Sharing and payment are switched off and help is switched on, which decides which controls
     * the tests can find.
     */
    private fun show(loading: ErrorMessage? = null, errors: List<ErrorMessage> = emptyList()) = compose.setContent {
        RideStatusContent(
            loading, ErrorMessage.fromText("Arriving soon"), ride, listOf(hop), HighlightContent(ErrorMessage.fromText("5 min")),
            isCancellationEnabled = true, isShareRideEnabled = false, isShareLocationEnabled = false, isHelpMenuEnabled = true,
            showPaymentComponent = false, markersInfo = emptyList(), tracks = emptyList(), unlockState = unlock,
            actionMapUpdate = emptyFlow(), newCameraPositionFlow = null, cameraUpdate = null,
            errors = errors.asFlow(), onClick = { actions += it },
        )
    }

    @Test
    fun readySheetShowsTheRideAndSendsEachAction() {
        show()
        // Cancellation and help are enabled, so their entries show; ride sharing is disabled, so
        // it is absent.
        listOf("Arriving soon", "5 min", "Follow the ride on the map", "Contact the help service", "Help").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Share ride").assertDoesNotExist()
        // Each click maps to its action. The destination name sends ItineraryLinkClicked with its
        // platform p-2, the hop title sends ItineraryClicked, and the help number sends
        // CallHelpService with that same string.
        listOf("Main Station", "Bus 42", "+49 30 1234").forEach { compose.onNodeWithText(it).performClick() }
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Cancel ride").performClick()
        assertEquals(
            listOf(RideStatusAction.ItineraryLinkClicked("p-2"), RideStatusAction.ItineraryClicked, RideStatusAction.CallHelpService("+49 30 1234"),
                RideStatusAction.FollowMe, RideStatusAction.CancelRide),
            actions,
        )
    }

    @Test
    fun loadingSheetShowsTheLoadingTextAndEachErrorInTurn() {
        // Passing a loading text replaces the ride's status text. The errors arrive as a flow of
        // two and are shown one at a time.
        show(ErrorMessage.fromText("Loading your ride"), listOf(ErrorMessage.fromText("No connection"), ErrorMessage.fromText("Try again")))
        compose.onNodeWithText("Loading your ride").assertExists()
        compose.onNodeWithText("Arriving soon").assertDoesNotExist()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("No connection").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Try again").assertDoesNotExist()
        // Confirming the first error with OK is what lets the second one appear.
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Try again").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The slider sends Unlock, and once the door is locked again after a failed unlock, it can be slid again. */
    @Test
    fun unlockSliderCanBeSlidAgainAfterAFailedUnlock() {
        unlock = UnlockState.SlideToUnlock
        show()
        // Each round swipes along the slider's row, from x = 40 to 8 pixels short of the right
        // edge, over 300 ms. The unlock state is then set to in progress and back to
        // SlideToUnlock, as after a failed unlock.
        repeat(2) {
            // The slider's centre is read again on each round, in case the relayout after the
            // state changes moved it.
            val y = compose.onNodeWithText("Slide to unlock the door").fetchSemanticsNode().boundsInRoot.center.y
            compose.onRoot().performTouchInput { swipe(Offset(40f, y), Offset(right - 8f, y), 300) }
            compose.runOnIdle { unlock = UnlockState.UnlockInProgress }
            compose.onNodeWithText("Unlocking…").assertExists()
            compose.runOnIdle { unlock = UnlockState.SlideToUnlock }
        }
        // Both swipes must send Unlock, and nothing else may be sent.
        assertEquals(listOf(RideStatusAction.Unlock, RideStatusAction.Unlock), actions)
    }
}
