package screen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.shadows.ShadowLooper
import standin.BackendStandIn
import java.util.concurrent.TimeUnit

/** Base of the screens' tests: the backend stand-in runs for the class, and the app's client talks to it. */
abstract class BackendTest {

    /** What crashed the app's main thread, which would end the app on a device. */
    private val crashes = mutableListOf<Throwable>()

    /** Each test starts with purchases unpaid and no stored payment methods. */
    @Before
    fun resetBackend() {
        backend.purchasesPaid = false
        backend.paymentMethods.clear()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun noCrash() = assertEquals(emptyList<Throwable>(), crashes)

    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = BackendStandIn()
            System.setProperty("api.baseUrl", backend.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()

        /** The requests that the backend got while [block] ran. */
        fun requestsDuring(block: () -> Unit): List<String> {
            val before = backend.requests.size
            block()
            return backend.requests.drop(before)
        }
    }
}

/** Runs the main looper, a frame at a time, until [done] holds; the stand-in answers on its own threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** The texts that [view] shows. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Waits until a node with [text] is shown, or with [shown] false, until none is. */
fun ComposeTestRule.waitForText(text: String, shown: Boolean = true) =
    waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }
