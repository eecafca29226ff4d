package feature.privacy.component

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.PrivacyScreen

/** The privacy component, built from the app's components, makes the screen of the information it is given. */
@RunWith(RobolectricTestRunner::class)
class PrivacyComponentBuilderTest {

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun privacyScreenShowsTheGivenInformation() {
        val screen = buildPrivacyComponent(PrivacyScreen.Information("Your privacy", "We keep your data safe.")).privacyScreen()
        compose.setContent { screen.Content() }
        compose.onNodeWithText("Your privacy").assertIsDisplayed()
        compose.onNodeWithText("We keep your data safe.").assertIsDisplayed()
    }
}
