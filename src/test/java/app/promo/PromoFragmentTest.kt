package app.promo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import app.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The promo fragment that FragmentFactory makes, shown in the app's activity. */
@RunWith(RobolectricTestRunner::class)
class PromoFragmentTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun promoShowsItsIconWithTheCampaignCodeAlsoAfterRecreation() {
        compose.activityRule.scenario.onActivity {
            it.supportFragmentManager.beginTransaction().replace(android.R.id.content, FragmentFactory.newFragment("SPRING24")).commitNow()
        }
        compose.onNodeWithText("SPRING24").assertIsDisplayed()
        // The icon and its description are the resources whose ids the promo holds as numbers.
        compose.onNodeWithContentDescription("promo_icon_description").assertIsDisplayed()
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("SPRING24").assertIsDisplayed()
    }
}
