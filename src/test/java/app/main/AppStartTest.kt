/*
 * Runs the whole app from a signed-out launch. It waits for the phone-number login, types a number
 * and accepts the consent dialog, then answers the captcha dialog and expects the home drawer with
 * an authorized user. From the home it opens each listed screen, checks the type of fragment shown
 * and goes back each time. A final back on the home must finish the activity. Dialogs are found
 * through Robolectric's ShadowDialog, and the printed texts record what each screen displays.
 */
package app.main

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.AppComponentHolder
import app.credits.BuyCreditsFragment
import app.drawer.DrawerFragment
import app.failedpayment.FailedPaymentFragment
import app.registration.RegistrationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import payment.cards.CreditCardListFragment
import payment.paypal.PaypalListFragment
import screen.BackendTest
import screen.launchApp
import screen.openFromHome
import screen.shown
import screen.shownTexts
import screen.waitFor
import statuspage.StatusFragment
import ui.login.phone.PhoneNumberLoginFragment
import user.UserState
import userprivacy.PrivacyFragment
import welsavik.PersonalDiscountsFragment

/**
 * Starts the app the way Android does, from its launcher intent, with the backend stand-in: it
 * signs in with a typed number and opens each screen from the home, reporting what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : BackendTest() {

    /**
     * Waits until the most recently created dialog is showing, then returns it; the cast fails if
     * that dialog is not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Collects every EditText in the view tree, depth first in child order, so a dialog's input is
     * found without a layout id; any other kind of view adds nothing.
     */
    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }

    @Test
    fun signInLeadsToTheHomeWhichOpensEachScreen() {
        launchApp(signedIn = false).use { scenario ->
            scenario.onActivity { activity ->
                waitFor { activity.shown?.view != null }
                val login = activity.shown as PhoneNumberLoginFragment
                println("First screen (${login.javaClass.simpleName}): ${shownTexts(activity.window.decorView)}")
                assertTrue("Sign in with your phone number" in shownTexts(activity.window.decorView))

                login.binding.numberEditText.setText("+49 151-2345678")
                // The click is made only after the typed number has enabled the continue button.
                waitFor { login.binding.continueButton.isEnabled }
                login.binding.continueButton.performClick()
                latestDialog().getButton(BUTTON_POSITIVE).performClick()
                // Waiting for a latest dialog that holds an input field tells the captcha apart
                // from the consent dialog just accepted.
                waitFor { ShadowDialog.getLatestDialog().window!!.decorView.editTexts().isNotEmpty() }
                assertEquals("the consent accepts the terms", UserState.Unauthorized, AppComponentHolder.get().userData().state.value)
                val captcha = latestDialog()
                // The answer is every digit of the dialog's message, with all other characters
                // dropped; a message such as "Type 4 2 7" would give "427".
                val challenge = captcha.findViewById<TextView>(android.R.id.message)!!.text.filter(Char::isDigit)
                captcha.window!!.decorView.editTexts().single().setText(challenge)
                captcha.getButton(BUTTON_POSITIVE).performClick()
                // The view is awaited too, since a fragment can be shown before its view exists.
                waitFor { activity.shown is DrawerFragment && activity.shown!!.view != null }
                println("Home (${activity.shown!!.javaClass.simpleName}): ${shownTexts(activity.window.decorView)}")
                assertEquals(UserState.Authorized, AppComponentHolder.get().userData().state.value)
                assertTrue("POST access_tokens" in backend.requests)

                // Maps each home entry's text to the fragment class it must open; mapOf keeps this
                // insertion order.
                val screens = mapOf(
                "Buy credits" to BuyCreditsFragment::class.java, "PayPal accounts" to PaypalListFragment::class.java,
                "Credit cards" to CreditCardListFragment::class.java, "Failed payments" to FailedPaymentFragment::class.java,
                "Personal discounts" to PersonalDiscountsFragment::class.java, "Privacy" to PrivacyFragment::class.java,
                "Registration" to RegistrationFragment::class.java, "Service status" to StatusFragment::class.java,
            )
                // Each screen is left with back, so the next entry is opened from the home again.
                for ((entry, screen) in screens) {
                    assertTrue(screen.isInstance(activity.openFromHome(entry)))
                    activity.onBackPressedDispatcher.onBackPressed()
                }
                waitFor { activity.shown is DrawerFragment }
                activity.onBackPressedDispatcher.onBackPressed()
                assertTrue("back on the home leaves the app", activity.isFinishing)
            }
        }
    }
}
