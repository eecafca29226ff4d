package app.promo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import app.drawer.DrawerFragment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.BackendTest
import screen.launchApp
import screen.shown
import screen.waitFor
import screen.waitForText

/** The promo that FragmentFactory makes, opened over the home by a campaign link in the start intent. */
@RunWith(RobolectricTestRunner::class)
class PromoFragmentTest : BackendTest() {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aCampaignLinkShowsThePromoWithItsIconAlsoAfterRecreationAndBackReturnsHome() {
        launchApp(campaignCode = "SPRING24").use { app ->
            compose.waitForText("SPRING24")
            compose.onNodeWithText("SPRING24").assertIsDisplayed()
            // The icon and its description are the resources whose ids the promo holds as numbers.
            compose.onNodeWithContentDescription("promo_icon_description").assertIsDisplayed()
            app.recreate()
            compose.waitForText("SPRING24")
            app.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                waitFor { it.shown is DrawerFragment }
            }
        }
    }
}
