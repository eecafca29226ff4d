/*
 * Drives single composables in a Robolectric host and checks what their callbacks report. Each
 * test sets content once on the compose rule and acts on nodes found by tag, text or content
 * description. It then compares the labels that the callbacks appended to clicks with the expected
 * order. The slider tests move the thumb with slide, which turns fractions of the track's width
 * into swipe positions.
 */
package composables

import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import common.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposablesTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Labels of the callbacks in the order they ran. JUnit makes a new instance for each test, so
     * each test starts with this list empty.
     */
    private val clicks = mutableListOf<String>()

    /**
     * Positions are fractions of the node tagged "track", measured from its left edge. On a 1000
     * px wide track, slide(0.05f, 0.98f) swipes right from x 50 to x 980. When to is not above
     * from, swipeLeft is used, so slide(0.95f, 0.05f) drags back from 950 to 50.
     */
    private fun slide(from: Float, to: Float, millis: Long = 200) = compose.onNodeWithTag("track").performTouchInput {
        if (to > from) swipeRight(left + width * from, left + width * to, millis) else swipeLeft(left + width * from, left + width * to, millis)
    }

    /** A slow slide short of the threshold falls back; a full one completes once and locks the thumb. */
    @Test
    fun slideToUnlockCompletesOnceAndLocks() {
        compose.setContent {
            SlideToUnlock(SlideToUnlockColors(Color.Gray, Color.Black, Color.Blue, R.drawable.ic_slide_thumb), "Slide",
                Modifier.testTag("track"), onSlideComplete = { clicks += "done" })
        }
        // Covers 35% of the track over 3000 ms and ends at 40% of its width. After idling, no
        // completion has been recorded.
        slide(0.05f, 0.4f, millis = 3000)
        compose.waitForIdle()
        assertEquals(emptyList<String>(), clicks)
        // A full slide, a drag back, then a second full slide. The single "done" in the list shows
        // that the second full slide reports nothing more.
        slide(0.05f, 0.98f)
        slide(0.95f, 0.05f)
        slide(0.05f, 0.98f)
        compose.waitForIdle()
        assertEquals(listOf("done"), clicks)
    }

    /** A slider shown disabled can be slid once its caller enables it. */
    @Test
    fun slideToUnlockFollowsEnabled() {
        // Snapshot state, so setting it recomposes the slider with the new enabled value.
        var enabled by mutableStateOf(false)
        compose.setContent {
            SlideToUnlock(SlideToUnlockColors(Color.Gray, Color.Black, Color.Blue, R.drawable.ic_slide_thumb), "Slide",
                Modifier.testTag("track"), enabled = enabled, onSlideComplete = { clicks += "done" })
        }
        // Done while enabled is still false. runOnIdle then changes it once the gesture has
        // settled, and the empty list confirms that the disabled slide reported nothing.
        slide(0.05f, 0.98f)
        compose.runOnIdle { enabled = true }
        assertEquals(emptyList<String>(), clicks)
        slide(0.05f, 0.98f)
        compose.waitForIdle()
        assertEquals(listOf("done"), clicks)
    }

    @Test
    fun counterShowsItsValueAndAsksForChanges() {
        // The first lambda handles Add and the second handles Subtract; the value 3 is only
        // displayed.
        compose.setContent { Counter(3, { clicks += "add" }, { clicks += "subtract" }) }
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNodeWithContentDescription("Subtract").performClick()
        assertEquals(listOf("add", "subtract"), clicks)
    }

    @Test
    fun detailedInteractiveBoxShowsItsTextsFabAndButton() {
        compose.setContent {
            DetailedInteractiveBox("12 €", "Change amount", "Tip", Icons.Filled.Star, showFab = true, fabEnabled = false,
                containerColor = Color.White, button = { Text("Pay") }, onFabClick = { clicks += "fab" },
                onSubTextClicked = { clicks += "sub" })
        }
        compose.onNodeWithText("12 €").assertExists()
        compose.onNodeWithText("Pay").assertExists()
        // Tip is the fab's text and the fab is disabled, so the click adds no "fab". The only
        // recorded label comes from the sub text.
        compose.onNodeWithText("Tip").assertIsNotEnabled().performClick()
        compose.onNodeWithText("Change amount").performClick()
        assertEquals(listOf("sub"), clicks)
    }
}
