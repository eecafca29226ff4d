/*
 * Checks the phone-number login, first through the screen that a fresh MainActivity shows, then
 * through view models built by their factory. The screen test types a number and taps the legal
 * links. The view-model test walks the consent, captcha and sign-in steps while watching the
 * models' flows. It runs these steps first with the backend answering and then with a closed
 * backend.
 */
package ui.login.phone

import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.di.ContextBoundFactory
import app.main.App
import app.main.MainActivity
import environment.Environment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screen.BackendTest
import screen.waitFor
import standin.BackendStandIn
import java.util.concurrent.CopyOnWriteArrayList

/** The phone-number login, from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhoneNumberLoginTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<App>()

    /**
     * Without signing in, the activity's only fragment is the login screen; otherwise the cast
     * fails.
     */
    private fun loginScreen(): PhoneNumberLoginFragment =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().supportFragmentManager.fragments.single() as PhoneNumberLoginFragment

    @Test
    fun invalidNumberIsMarkedAndLinksOpenTheirPages() {
        val screen = loginScreen()
        // Letters make the number invalid, so the field shows an error and continue stays
        // disabled.
        screen.binding.numberEditText.setText("12ab")
        waitFor { screen.binding.numberEditText.error != null }
        assertEquals("This phone number is not valid.", screen.binding.numberEditText.error.toString())
        assertFalse(screen.binding.continueButton.isEnabled)
        val opened = listOf(screen.binding.privacyPolicyTextView, screen.binding.termsOfServiceTextView, screen.binding.imprintTextView)
            .map { link ->
                link.performClick()
                // Each link must start an activity. Reading nextStartedActivity consumes that
                // start, so the next link's wait sees only its own.
                waitFor { shadowOf(app).peekNextStartedActivity() != null }
                shadowOf(app).nextStartedActivity.dataString
            }
        assertEquals(listOf("https://www.example.com/privacy", "https://www.example.com/terms", "https://www.example.com/imprint"), opened)
    }

    @Test
    fun refusedNumberFailedConnectionAndCancelledCaptchaEndTheAttempt() {
        fun viewModel() = PhoneNumberLoginViewModelFactory.create(
            PhoneNumberLoginViewModel::class.java,
            MutableCreationExtras().apply { set(APPLICATION_KEY, app) },
        )
        // Collects on the main scope into a thread-safe list; values arrive while waitFor runs the
        // main looper.
        fun <T> Flow<T>.seen() = CopyOnWriteArrayList<T>().also { MainScope().launch { collect(it::add) } }

        val refused = viewModel()
        val invalid = refused.invalidNumberError.seen()
        val requests = backend.requests.size
        // No number has been entered on this model.
        refused.onConsentResult(ConsentStatus.NOT_ASKED)
        // A null captcha counts as cancelled: loading ends and no request goes out.
        refused.onCaptchaSolved(null)
        assertFalse("a cancelled captcha ends the attempt", refused.isLoading.value)
        assertEquals(requests, backend.requests.size)
        // Solving the captcha with no number entered reports an invalid number.
        refused.onCaptchaSolved("1234")
        waitFor { invalid.isNotEmpty() }

        // Points the app at the address of a backend that is already closed, so requests cannot
        // connect.
        Environment.choose(app, BackendStandIn().apply { close() }.baseUrl)
        // Runs after the switch and before the next view model is made.
        ContextBoundFactory.create { app }.get()
        val offline = viewModel()
        val errors = offline.errorMessage.seen()
        offline.onPhoneNumberChanged("+491512345678")
        offline.onConsentResult(ConsentStatus.NOT_ASKED)
        offline.onCaptchaSolved("1234")
        // The failed sign-in reports one error and ends loading.
        waitFor { errors.isNotEmpty() && !offline.isLoading.value }
        assertEquals("Signing in failed. Please try again.", errors.single().resolve(app))
    }
}
