package welsavik

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import app.drawer.DrawerFragment
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import screen.ScreenTest
import screen.shown
import screen.waitFor
import screen.waitForText

/** The personal discounts, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonalDiscountsFragmentTest : ScreenTest() {

    private fun open() {
        openScreen("Personal discounts")
        compose.waitForText("Monthly discount")
    }

    /**
     * Polls the activity until the fragment it shows is the drawer, which means the discounts
     * screen has been left.
     */
    private fun backHome() = app.onActivity { waitFor { it.shown is DrawerFragment } }

    @Test
    fun aDiscountIsPickedWithItsDateAndBoughtOnlyOncePaid() {
        // Seeds one card so the screen has a payment method. The last test shows the error that
        // Buy gives when none is seeded.
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        open()
        compose.onNodeWithText("€19.90").assertExists()
        compose.onNodeWithText("Date: today").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months are zero-based, so (2030, 4, 1) is 1 May 2030, shown below as
            // 5/1/30.
            updateDate(2030, 4, 1)
            getButton(BUTTON_POSITIVE).performClick()
        }
        compose.waitForText("Date: 5/1/30")
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Pay with", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Buy").performClick()
        compose.waitForText("The payment was refused.")
        compose.mainClock.advanceTimeBy(10_000)

        backend.purchasesPaid = true
        compose.onNodeWithText("Buy").performClick()
        backHome()
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRetryLoadsAgain() {
        // Only the discount type list fails. Clearing the set before Retry lets the same request
        // succeed.
        backend.unavailable += "GET welsa_vik_types"
        openScreen("Personal discounts")
        compose.waitForText("The discounts could not be loaded.")
        backend.unavailable.clear()
        compose.onNodeWithText("Retry").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Monthly discount")
    }

    @Test
    fun buyingWithoutAPaymentMethodShowsTheErrorAndCloseLeaves() {
        open()
        val requests = requestsDuring {
            compose.onNodeWithText("Buy").performClick()
            // Waits until the error text is present on exactly two nodes.
            compose.waitUntil(30_000) { compose.onAllNodesWithText("No payment method available").fetchSemanticsNodes().size == 2 }
        }
        // requestsDuring yields the calls made while the block ran. None may mention purchases, so
        // the error is raised before any purchase request is sent.
        assertTrue(requests.none { "purchases" in it })
        compose.onNodeWithText("Close").performClick()
        backHome()
    }
}
