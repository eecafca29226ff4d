package userprivacy

import app.AppComponentHolder
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import privacy.PrivacyModule
import screen.BackendTest
import screen.waitFor
import java.util.concurrent.CopyOnWriteArrayList

/** The user's privacy settings, read and written through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserPrivacyViewModelTest : BackendTest() {

    @Test
    fun settingsLoadOnceTheUserIsSignedInAndUpdatesAreSaved() {
        backend.privacySettings = ApiPrivacySettings(trackingAccepted = true)
        val viewModel = UserPrivacyViewModelFactory.create(UserPrivacyViewModel::class.java)
        // Runs queued main-looper work, so any load that started without a signed-in user would
        // already have landed before the null check.
        ShadowLooper.idleMainLooper()
        assertNull("nothing is loaded before the user signs in", viewModel.settings.value)

        // Accepting terms comes before signing in here; the settings are expected only after both
        // calls.
        AppComponentHolder.get().userData().run {
            acceptTerms()
            signIn("token-1", "user-1")
        }
        waitFor { viewModel.settings.value != null }
        assertEquals(ApiPrivacySettings(trackingAccepted = true), viewModel.settings.value)

        // A thread-safe list, because waitFor reads it while the subject's emissions may arrive on
        // another thread.
        val saved = CopyOnWriteArrayList<ApiPrivacySettings>()
        PrivacyModule.get().subject.subscribe(saved::add)
        viewModel.update(ApiPrivacySettings(trackingAccepted = false))
        waitFor { saved.isNotEmpty() }
        // Exactly one saved value is expected. After it, the backend and the view model must agree
        // on the same settings.
        assertEquals(listOf(ApiPrivacySettings(trackingAccepted = false)), saved)
        assertEquals(ApiPrivacySettings(trackingAccepted = false), backend.privacySettings)
        assertEquals(ApiPrivacySettings(trackingAccepted = false), viewModel.settings.value)
    }
}
