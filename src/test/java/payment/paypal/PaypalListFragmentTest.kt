/*
 * Checks the PayPal list screen that the home's "PayPal accounts" entry opens. open gives the user
 * a provider, removes the LogPay account and stores two PayPal methods, then opens the screen and
 * waits for the list. confirmDeletingTheFirst taps the first row's delete text and accepts the
 * dialog. Afterwards the tests watch the nodes and the backend's stored methods, or count the
 * requests made while a block ran.
 */
package payment.paypal

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import screen.ScreenTest
import screen.shownTexts
import screen.waitFor
import screen.waitForText

/** The PayPal list, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaypalListFragmentTest : ScreenTest() {

    private fun open(provider: ApiProvider.Type) {
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(provider))
        backend.hasLogPayAccount = false
        for (name in listOf("me", "you")) {
            backend.paymentMethods["paypal-$name"] = ApiPaymentMethodResponse("paypal-$name", "paypal", "$name@example.com", null, null)
        }
        openScreen("PayPal accounts")
        if ("GET payment_methods" !in backend.unavailable) compose.waitForText("you@example.com")
    }

    private fun confirmDeletingTheFirst() {
        compose.onAllNodesWithText("DEL")[0].performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Delete the PayPal account me@example.com?" in shownTexts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun deletesTheConfirmedAccount() {
        open(ApiProvider.Type.STRIPE)
        // There is one row per stored PayPal method, so two.
        assertEquals(2, compose.onAllNodesWithText("Paypal Account").fetchSemanticsNodes().size)
        confirmDeletingTheFirst()
        compose.waitForText("me@example.com", shown = false)
        compose.waitForText("you@example.com")
        // The row goes at once; the backend's removal follows.
        compose.waitUntil(30_000) { "paypal-me" !in backend.paymentMethods }
    }

    @Test
    fun aFailedDeleteShowsTheErrorAndUndoKeepsTheList() {
        open(ApiProvider.Type.STRIPE)
        // Removed only after the list loaded, so the screen still shows the row while the
        // backend's delete fails with "Not found.".
        backend.paymentMethods.remove("paypal-me")
        confirmDeletingTheFirst()
        compose.waitForText("Not found.")
        // Undo dismisses the error and puts the removed row back.
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText("Not found.", shown = false)
        compose.waitForText("me@example.com")
    }

    @Test
    fun addingPaypalUsesTheListsLogPayCheckAndShowsTheFailedFlow() {
        val requests = requestsDuring {
            open(ApiProvider.Type.LOGPAY)
            compose.onNodeWithContentDescription("Add PayPal account").performClick()
            app.onActivity { waitFor { "The payment method was not added." in shownTexts(it.window.decorView) } }
        }
        // Exactly one LogPay account request is made across opening and adding, so adding reuses
        // the answer that the list got.
        assertEquals(1, requests.count { it == "GET logpay/account" })
        assertTrue("GET paypal/client_token" in requests)
        // The failed flow adds no method; only the two stored ones remain.
        assertEquals(setOf("paypal-me", "paypal-you"), backend.paymentMethods.keys)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndUndoLoadsAgain() {
        backend.unavailable += "GET payment_methods"
        open(ApiProvider.Type.STRIPE)
        compose.waitForText("The payment methods could not be loaded.")
        // Adding while the list failed to load shows the general error.
        compose.onNodeWithContentDescription("Add PayPal account").performClick()
        compose.waitForText("Something went wrong. Please try again.")
        // Calls are answered again before Undo, so the reload succeeds.
        backend.unavailable.clear()
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText("you@example.com")
    }

    @Test
    fun addingWithoutLogPayShowsTheError() {
        // A STRIPE user without a LogPay account cannot add PayPal, and the list stays shown.
        open(ApiProvider.Type.STRIPE)
        compose.onNodeWithContentDescription("Add PayPal account").performClick()
        compose.waitForText("Something went wrong. Please try again.")
        compose.onNodeWithText("you@example.com").assertExists()
    }
}
