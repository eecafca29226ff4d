/*
 * Checks the card list that the home's "Credit cards" entry opens, for a user given a payment
 * provider. onCardList sets the provider in the backend's bootstrap and launches the signed-in
 * app. It then opens the entry, hands the fragment's view to the test and closes the activity
 * afterwards.
 */
package payment.cards

import android.view.View
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import screen.BackendTest
import screen.launchApp
import screen.openFromHome
import screen.shownTexts
import screen.waitFor

/** The credit-card list, opened from the app's home. */
@RunWith(RobolectricTestRunner::class)
class CreditCardListFragmentTest : BackendTest() {

    private fun onCardList(provider: ApiProvider.Type, block: (View) -> Unit) {
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(provider))
        launchApp().use { scenario ->
            scenario.onActivity { activity -> block(activity.openFromHome("Credit cards").requireView()) }
        }
    }

    @Test
    fun showsTheCardsAndAddingACardEndsInTheUnpaidAnswer() {
        // Stored methods are keyed by id. The card's month 4 and year 2027 should appear as
        // "04/27", and the PayPal method must not be listed.
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        backend.paymentMethods["paypal-1"] = ApiPaymentMethodResponse("paypal-1", "paypal", "me@example.com", null, null)
        onCardList(ApiProvider.Type.STRIPE) { view ->
            waitFor { "Visa 4242" in shownTexts(view) }
            assertTrue("04/27" in shownTexts(view))
            assertTrue("me@example.com" !in shownTexts(view))
            // With a STRIPE user and purchases unpaid, the add flow ends in a message. That
            // message is searched for in the whole window, not only in the fragment's view.
            view.findViewById<View>(R.id.add_card)!!.performClick()
            waitFor { "The payment method was not added." in shownTexts(view.rootView) }
        }
    }

    @Test
    fun addingACardWithoutAProviderShowsTheError() {
        // A user with provider NONE sees the empty-list text. Adding then shows the error dialog
        // while the progress bar stays hidden.
        onCardList(ApiProvider.Type.NONE) { view ->
            waitFor { "No credit cards yet" in shownTexts(view) }
            view.findViewById<View>(R.id.add_card)!!.performClick()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue("Something went wrong. Please try again." in shownTexts(ShadowDialog.getLatestDialog()!!.window!!.decorView))
            assertEquals(View.GONE, view.findViewById<View>(R.id.app_progress_bar)!!.visibility)
        }
    }
}
