/*
 * Tests the draggable sheet in Compose. One test drags the sheet open, taps close and presses
 * back, then checks the order of the callbacks and drag phases. The others draw the sheet through
 * the restart invokers E and D and check that the title, content, close action and card elevation
 * survive. JUnit makes a new instance for each test, so events and the sheet state start fresh in
 * every one.
 */
package app.drag

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalFoundationApi::class)
@RunWith(RobolectricTestRunner::class)
class DraggableSheetTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val events = mutableListOf<Any>()
    private val state = SheetState()
    private val colors = SheetColors(Color.White, Color.Black, Color.Gray)
    private val shape = SheetShape(16.dp)
    private val typography = TippingState(TextStyle.Default)
    /**
     * false sits at offset 300 and true at 0, so dragging up towards 0 reaches true, which is
     * reported as expanded true.
     */
    private val anchors = DraggableAnchors { false at 300f; true at 0f }

    @Test
    fun sheetIsDraggedOpenClosedAndDismissed() {
        compose.setContent {
            // The callbacks append plain strings. The phase callback appends a phase only when it
            // differs from the last event, so repeated DRAG phases during one swipe show once.
            DraggableSheet(Modifier, true, state, "Tip the driver", { events += "dismiss" }, colors, null, shape, typography,
                { events += "start" }, {}, { events += "end" }, { events += "close" }, { events += "expanded $it" },
                { if (events.lastOrNull() != it) events += it }, anchors, DragContent()) { Text("Pick an amount") }
        }
        compose.onNodeWithText("Pick an amount").assertExists()
        compose.onNodeWithText("Tip the driver").performTouchInput { swipeUp(centerY, centerY - 250f, 100) }
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Close").performClick()
        // onBackPressed must run on the UI thread, hence runOnUiThread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(listOf("start", DragPhase.START, DragPhase.DRAG, "end", DragPhase.END, "expanded true", "close", "dismiss"), events)
    }

    /** The restart lambdas draw the whole sheet (E) and its content (D) again from what they captured. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun restartLambdasDrawTheSheetAgain() {
        var part by mutableIntStateOf(0)
        compose.setContent {
            // Cast to a two-argument function so it can be passed where the invokers take their
            // content.
            val content = (@androidx.compose.runtime.Composable { Text("Pick an amount") }) as Function2<Any?, Any?, Any?>
            // part picks the invoker: 0 draws through E and 1 through D. Changing part recomposes
            // with the other one.
            listOf(
                SheetContentInvokerE(Modifier, true, state, "Tip the driver", {}, colors, null, shape, typography, {}, {}, {},
                    { events += "close" }, {}, {}, anchors, DragContent(), content, 0, 0, 1),
                SheetContentInvokerD(Modifier, true, state, "Tip the driver", {}, colors, null, shape, typography, {}, {}, {},
                    { events += "close" }, {}, {}, anchors, DragContent(), content, 0, 0, 1),
            )[part].invoke(currentComposer, 0)
        }
        // One round per invoker: each round checks the title and content and clicks close, then
        // switches part on the idle UI thread. The last round leaves part unchanged.
        for (next in listOf(1, 2)) {
            compose.onNodeWithText("Tip the driver").assertExists()
            compose.onNodeWithText("Pick an amount").assertExists()
            compose.onNodeWithContentDescription("Close").performClick()
            if (next < 2) compose.runOnIdle { part = next }
        }
        assertEquals(listOf("close", "close"), events)
    }

    /** A restart draws the sheet with the elevation that it was given: the card casts its shadow. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun restartKeepsTheElevation() {
        compose.setContent {
            val content = (@androidx.compose.runtime.Composable { Text("Pick an amount") }) as Function2<Any?, Any?, Any?>
            SheetContentInvokerE(Modifier, true, state, "Tip the driver", {}, colors, CardDefaults.cardElevation(8.dp), shape, typography,
                {}, {}, {}, {}, {}, {}, anchors, DragContent(), content, 0, 0, 1).invoke(currentComposer, 0)
        }
        // Walks up from the title's layout node through its parents, collects the elements named
        // shadowElevation from every inspectable modifier, and keeps their values.
        val shadows = generateSequence(compose.onNodeWithText("Tip the driver").fetchSemanticsNode().layoutInfo) { it.parentInfo }
            .flatMap { it.getModifierInfo() }.map { it.modifier }.filterIsInstance<InspectableValue>()
            .flatMap { it.inspectableElements }.filter { it.name == "shadowElevation" }.map { it.value }.toList()
        // The 8 dp elevation must appear among them, converted to pixels with the rule's density.
        assertTrue("$shadows", with(compose.density) { 8.dp.toPx() } in shadows)
    }
}
