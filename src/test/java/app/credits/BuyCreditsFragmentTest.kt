/*
 * Drives the buy-credits screen in Compose against the backend. Each test sets the offered
 * packages and a stored card, opens the screen from home, and then waits for texts and clicks. The
 * tests cover selecting and buying (refused, then paid), an empty list, a failed load, and both
 * ways back to the home drawer.
 */
package app.credits

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.drawer.DrawerFragment
import com.dormeria.lib.api.v1.models.ApiMoney
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.ScreenTest
import screen.openFromHome
import screen.shown
import screen.waitFor
import screen.waitForText

/** The buy-credits screen, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BuyCreditsFragmentTest : ScreenTest() {

    private fun open(vararg packages: ApiOfferedCreditPackage) {
        backend.creditPackages = packages.toList()
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        openScreen("Buy credits")
    }

    private fun offer(credits: Int, price: Int) = ApiOfferedCreditPackage(ApiMoney(credits, "EUR"), ApiMoney(price, "EUR"))

    @Test
    fun buysTheSelectedPackageOnlyOncePaid() {
        // Before any tap, the button names the 1000-credit package, although it is offered second.
        open(offer(2000, 2200), offer(1000, 1000))
        compose.waitForText("Buy 1000 credits")
        // Tapping the €22.00 price selects the 2000-credit package.
        compose.onNodeWithText("€22.00").performClick()
        compose.waitForText("Buy 2000 credits")
        // Buy is pressed only once a payment method is shown.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Pay with", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Buy 2000 credits").performClick()
        compose.waitForText("The payment was refused.")
        // Moves the test clock on 10 seconds past the refusal message before the paid attempt.
        compose.mainClock.advanceTimeBy(10_000)

        backend.purchasesPaid = true
        compose.onNodeWithText("Buy 2000 credits").performClick()
        compose.waitForText("Credits bought")
    }

    @Test
    fun withoutPackagesShowsTheError() {
        open()
        compose.waitForText("No credit packages are on offer.")
        compose.onNodeWithText("Something went wrong. Please try again.").assertExists()
    }

    @Test
    fun aFailedLoadShowsTheError() {
        backend.unavailable += "GET service_credits/packages"
        open()
        compose.waitForText("The service is unavailable. Please try again later.")
        compose.onNodeWithText("Something went wrong. Please try again.").assertExists()
    }

    @Test
    fun theScreensBackAndTheTopBarActionReturnToTheHome() {
        open(offer(1000, 1000))
        // Runs twice. First it clicks the lowest Back, which is the screen's own, and reopens the
        // screen from home. Then it clicks the topmost Back, which is the top bar's.
        for (topBar in listOf(false, true)) {
            compose.waitForText("€10.00 credits")
            val backs = compose.onAllNodesWithText("Back")
            val tops = backs.fetchSemanticsNodes().map { it.boundsInRoot.top }
            backs[tops.indexOf(if (topBar) tops.min() else tops.max())].performClick()
            app.onActivity {
                waitFor { it.shown is DrawerFragment }
                if (!topBar) it.openFromHome("Buy credits")
            }
        }
    }
}
