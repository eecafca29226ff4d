/*
 * Tests the failed-payments screen against the backend. One failed payment of €4.50 is owed and a
 * card is stored, then the screen is opened from home. One test pays, refused first and then
 * accepted, after which the list is empty and the home drawer shows. The other fails the load,
 * then retries once the backend answers again.
 */
package app.failedpayment

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import app.drawer.DrawerFragment
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsResponse
import com.dormeria.lib.api.v1.models.ApiMoney
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.ScreenTest
import screen.shown
import screen.waitFor
import screen.waitForText
import java.time.Instant

/** The failed payments, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FailedPaymentFragmentTest : ScreenTest() {

    private fun open() {
        val owed = ApiMoney(450, "EUR")
        // The total and the single item share one amount, so €4.50 shows as the total.
        backend.failedPayments = ApiFailedPaymentsResponse(owed, listOf(ApiFailedPaymentsResponse.Item("failed-payment-1", owed, Instant.parse("2024-01-08T09:30:00Z"))))
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        openScreen("Failed payments")
    }

    @Test
    fun theListIsShownAndPaidOnlyOncePaid() {
        open()
        compose.waitForText("Total: €4.50")
        compose.onNodeWithText("Jan 8, 2024").assertExists()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Pay with", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Pay").performClick()
        compose.waitForText("Something went wrong. Please try again.")
        compose.mainClock.advanceTimeBy(10_000)

        backend.purchasesPaid = true
        compose.onNodeWithText("Pay").performClick()
        app.onActivity { waitFor { it.shown is DrawerFragment } }
        // A paid payment is removed from the backend's list.
        assertTrue(backend.failedPayments.items.isEmpty())
    }

    @Test
    fun aFailedLoadOffersARetry() {
        // Fails only the list request; it is cleared again before the retry.
        backend.unavailable += "GET failed_payments"
        open()
        compose.waitForText("Retry")
        compose.waitForText("Something went wrong. Please try again.")
        backend.unavailable.clear()
        // A click action, not a touch: the load's error snackbar may lie over the button.
        compose.onNodeWithText("Retry").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Total: €4.50")
    }
}
