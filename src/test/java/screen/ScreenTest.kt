package screen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import app.main.MainActivity
import org.junit.After
import org.junit.Rule

/** Base of the tests of a Compose screen that the home opens: the app, started signed in, and its nodes. */
abstract class ScreenTest : BackendTest() {

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var app: ActivityScenario<MainActivity>

    @After
    fun closeApp() = app.close()

    /** Starts the app signed in, from its launcher, and opens the home's entry [title]. */
    fun openScreen(title: String) {
        app = launchApp()
        app.onActivity { it.openFromHome(title) }
    }
}
