/*
 * Walks the registration from the home screen through to a stored card. The backend's bootstrap
 * user gets a STRIPE provider, and the opened screen shows that provider, the product and the note
 * that no payment method was added. A card is then put into the backend. Going back and tapping
 * the home entry again makes the registration fetch the stored methods and hand over to the
 * drawer.
 */
package app.registration

import app.drawer.DrawerFragment
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.ScreenTest
import screen.shown
import screen.shownTexts
import screen.tapHomeEntry
import screen.waitFor
import screen.waitForText

/** The registration, opened from the app's home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RegistrationFragmentTest : ScreenTest() {

    @Test
    fun theRegistrationLeadsToAddingACardAndFinishesOnceOneIsStored() {
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(ApiProvider.Type.STRIPE))
        openScreen("Registration")
        compose.waitForText("Payment provider: STRIPE")
        compose.waitForText("Products: product-1")
        // The text sits in the activity's view tree rather than in the compose tree, so it is
        // found by walking the window's decor view.
        app.onActivity { waitFor { "The payment method was not added." in shownTexts(it.window.decorView) } }

        // The card is stored only after the first visit, so the first pass sees no method and only
        // the second pass can complete.
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "Visa 4242", 4, 2027)
        app.onActivity { activity ->
            activity.onBackPressedDispatcher.onBackPressed()
            // Counting requests before the tap lets the wait below look only at requests made
            // after reopening, so the GET from the first visit cannot satisfy it.
            val before = backend.requests.size
            activity.tapHomeEntry("Registration")
            // The registration checks the stored methods, and being complete, leads back home.
            waitFor { "GET payment_methods" in backend.requests.drop(before) && activity.shown is DrawerFragment }
        }
    }
}
