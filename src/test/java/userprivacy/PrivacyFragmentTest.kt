package userprivacy

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.ScreenTest
import screen.waitForText

/** The privacy screen, opened from the app's home, with the settings kept by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PrivacyFragmentTest : ScreenTest() {

    @Test
    fun aSettingIsChangedOnTheBackendAndAFailedSaveShowsItsError() {
        // Seeded before the screen opens so the switch starts on.
        backend.privacySettings = ApiPrivacySettings(trackingAccepted = true)
        openScreen("Privacy")
        compose.waitForText("Your privacy")
        compose.waitForText("Allow tracking")
        compose.onNodeWithText("Allow tracking").assertIsOn().performClick()
        // Polls for up to 30 seconds until a node with this text reports off before the backend
        // value is checked.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Allow tracking") and isOff()).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(backend.privacySettings.trackingAccepted)

        // Entries are "METHOD path" strings compared with each request, so only the save answers
        // 503 while the screen stays loaded.
        backend.unavailable += "PUT users/me/privacy_settings"
        compose.onNodeWithText("Allow tracking").performClick()
        compose.waitForText("The service is unavailable. Please try again later.")
        // After the failed save the switch is expected at off again, the same value the backend
        // still holds.
        compose.onNodeWithText("Allow tracking").assertIsOff()
        assertEquals(ApiPrivacySettings(trackingAccepted = false), backend.privacySettings)
    }

    @Test
    fun aFailedLoadShowsItsError() {
        backend.unavailable += "GET users/me/privacy_settings"
        openScreen("Privacy")
        compose.waitForText("The service is unavailable. Please try again later.")
    }
}
