package ui.login.phone

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.AppComponentHolder
import app.di.ContextBoundFactory
import app.main.App
import app.main.MainActivity
import environment.Environment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import screen.BackendTest
import screen.waitFor
import standin.BackendStandIn
import user.UserState
import java.util.concurrent.CopyOnWriteArrayList

/** The phone-number login, from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhoneNumberLoginTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<App>()

    private fun loginScreen(): Pair<MainActivity, PhoneNumberLoginFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to activity.supportFragmentManager.fragments.single() as PhoneNumberLoginFragment
    }

    private fun latestDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }

    @Test
    fun numberConsentAndCaptchaSignTheUserInAndOpenTheExternalLogin() {
        val (activity, screen) = loginScreen()
        screen.binding.numberEditText.setText("+49 151-2345678")
        waitFor { screen.binding.continueButton.isEnabled }
        screen.binding.continueButton.performClick()
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog().window!!.decorView.editTexts().isNotEmpty() }
        assertEquals("the consent accepts the terms", UserState.Unauthorized, AppComponentHolder.get().userData().state.value)
        val captcha = latestDialog()
        val challenge = captcha.findViewById<TextView>(android.R.id.message)!!.text.filter(Char::isDigit)
        captcha.window!!.decorView.editTexts().single().setText(challenge)
        captcha.getButton(BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals(UserState.Authorized, AppComponentHolder.get().userData().state.value)
        assertTrue(AppComponentHolder.get().userData().accessToken()!!.isNotEmpty())
        assertTrue("POST access_tokens" in backend.requests)
    }

    @Test
    fun invalidNumberIsMarkedAndLinksOpenTheirPages() {
        val (_, screen) = loginScreen()
        screen.binding.numberEditText.setText("12ab")
        waitFor { screen.binding.numberEditText.error != null }
        assertEquals("This phone number is not valid.", screen.binding.numberEditText.error.toString())
        assertFalse(screen.binding.continueButton.isEnabled)
        val opened = listOf(screen.binding.privacyPolicyTextView, screen.binding.termsOfServiceTextView, screen.binding.imprintTextView)
            .map { link ->
                link.performClick()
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
        fun <T> Flow<T>.seen() = CopyOnWriteArrayList<T>().also { MainScope().launch { collect(it::add) } }

        val refused = viewModel()
        val invalid = refused.invalidNumberError.seen()
        val requests = backend.requests.size
        refused.onConsentResult(ConsentStatus.NOT_ASKED)
        refused.onCaptchaSolved(null)
        assertFalse("a cancelled captcha ends the attempt", refused.isLoading.value)
        assertEquals(requests, backend.requests.size)
        refused.onCaptchaSolved("1234")
        waitFor { invalid.isNotEmpty() }

        Environment.choose(app, BackendStandIn().apply { close() }.baseUrl)
        ContextBoundFactory.create { app }.get()
        val offline = viewModel()
        val errors = offline.errorMessage.seen()
        offline.onPhoneNumberChanged("+491512345678")
        offline.onConsentResult(ConsentStatus.NOT_ASKED)
        offline.onCaptchaSolved("1234")
        waitFor { errors.isNotEmpty() && !offline.isLoading.value }
        assertEquals("Signing in failed. Please try again.", errors.single().resolve(app))
    }
}
