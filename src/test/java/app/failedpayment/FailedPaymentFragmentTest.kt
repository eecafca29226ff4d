package app.failedpayment

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import app.drawer.DrawerFragment
import app.main.MainActivity
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsResponse
import com.dormeria.lib.api.v1.models.ApiMoney
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.BackendTest
import screen.launchApp
import screen.openFromHome
import screen.shown
import screen.waitFor
import screen.waitForText
import java.time.Instant

/** The failed payments, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FailedPaymentFragmentTest : BackendTest() {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>

    @After
    fun closeApp() = app.close()

    private fun open() {
        val owed = ApiMoney(450, "EUR")
        backend.failedPayments = ApiFailedPaymentsResponse(owed, listOf(ApiFailedPaymentsResponse.Item("failed-payment-1", owed, Instant.parse("2024-01-08T09:30:00Z"))))
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        app = launchApp()
        app.onActivity { it.openFromHome("Failed payments") }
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
        assertTrue(backend.failedPayments.items.isEmpty())
    }

    @Test
    fun aFailedLoadOffersARetry() {
        backend.unavailable += "GET failed_payments"
        open()
        compose.waitForText("Retry")
        backend.unavailable.clear()
        // A click action, not a touch: the load's error snackbar may lie over the button.
        compose.onNodeWithText("Retry").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Total: €4.50")
    }
}
