/*
 * Launches the whole app at a seeded ride and drives its status screen through compose. The tests
 * cover a stop click that moves the camera, a tip that is refused until the backend marks
 * purchases as paid, following the user's simulated positions, a failed tip load with retry, and a
 * ride id the backend does not know. The screen's Menu entry leads to the drawer.
 */
package app.ride.status

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.drawer.DrawerFragment
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screen.BackendTest
import screen.launchApp
import screen.seedRide
import screen.shown
import screen.waitFor
import screen.waitForText

/** The ride-status screen, opened by the start intent of a ride, against the backend stand-in; its menu is the home. */
@RunWith(RobolectricTestRunner::class)
class RideStatusFragmentTest : BackendTest() {

    /**
     * The rule is empty because launchApp starts the activity, and the rule then finds the compose
     * content that activity hosts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theRideShowsItsStatusFocusesAClickedStopAndTakesATipOncePaid() {
        // Seeding before launch lets the ride load on the first request. The stored card is what
        // makes the tip sheet offer a method to pay with.
        seedRide(backend)
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        launchApp(rideId = "ride-1").use { app ->
            compose.waitForText("The vehicle is waiting for you")
            // Clicking the stop moves the camera to the coordinates of the Main Station stop.
            compose.onNodeWithText("Main Station").performClick()
            compose.waitForText("Camera: 52.52000, 13.41000")

            compose.onNodeWithText("Tip").performClick()
            compose.waitForText("€2.00")
            compose.onNodeWithText("€2.00").performClick()
            // The payment sheet may take a while, so the wait is raised to 30 seconds and matches
            // any text that contains "Pay with".
            compose.waitUntil(30_000) { compose.onAllNodesWithText("Pay with", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Send €2.00").performClick()
            // The backend refuses the payment at first; it is set to paid only after this message
            // shows, and then the same button completes the tip.
            compose.waitForText("The payment was refused.")
            backend.purchasesPaid = true
            compose.onNodeWithText("Send €2.00").performClick()
            compose.waitForText("Tip the driver", shown = false)

            compose.onNodeWithText("Menu").performClick()
            app.onActivity { waitFor { it.shown is DrawerFragment } }
        }
    }

    @Test
    fun followingMovesTheCameraWithTheUsersPositionsUntilSwitchedOff() {
        seedRide(backend)
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Without the fine location permission, the simulated positions would not reach the ride's
        // position stream.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fun moveTo(latitude: Double, longitude: Double) = shadowOf(context.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })
        launchApp(rideId = "ride-1").use {
            compose.waitForText("The vehicle is waiting for you")
            // Turns following on. Until then, a new position does not move the camera.
            compose.onNode(isToggleable()).performClick()
            moveTo(52.5, 13.4)
            compose.waitForText("Camera: 52.50000, 13.40000")
            moveTo(52.51, 13.39)
            compose.waitForText("Camera: 52.51000, 13.39000")

            // With following off, the next position must leave the camera where it was.
            // waitForIdle makes sure that update had its chance first.
            compose.onNode(isToggleable()).performClick().assertIsOff()
            moveTo(52.53, 13.42)
            compose.waitForIdle()
            compose.onNodeWithText("Camera: 52.51000, 13.39000").assertExists()
        }
    }

    @Test
    fun aFailedTipLoadOffersARetry() {
        seedRide(backend)
        // The tip options request fails until the set is cleared, so the first load shows the
        // error and the retry then succeeds.
        backend.unavailable += "GET tip_options"
        launchApp(rideId = "ride-1").use {
            compose.waitForText("The vehicle is waiting for you")
            compose.onNodeWithText("Tip").performClick()
            compose.waitForText("Something went wrong. Please try again.")
            backend.unavailable.clear()
            compose.onNodeWithText("Retry").performClick()
            compose.waitForText("€2.00")
        }
    }

    @Test
    fun anUnknownRideShowsItsErrorInPlaceOfTheLoading() {
        // Only ride-1 is seeded, so ride-2 gets the backend's not-found answer, and the error text
        // replaces the loading text.
        launchApp(rideId = "ride-2").use {
            compose.waitForText("Not found.")
            compose.waitForText("Loading your ride…", shown = false)
        }
    }
}
