/*
 * Under Robolectric, AppTheme is composed in dark mode and then switched to light, and the test
 * records which colors its content sees on each pass. It checks that ThemeColors.accent and
 * MaterialTheme.colors.primary match themeColors for each mode. It also checks that the activity
 * window ends with a status bar color of 0 (transparent) and light status bar appearance.
 */
package ui.theme

import android.app.Activity
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.core.view.WindowCompat
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    @get:Rule
    val compose = createComposeRule()

    /** The theme hands its palette to the app's and Material's composables and keeps the status bar icons readable. */
    @Test
    fun themeProvidesItsPaletteAndStyleTheStatusBar() {
        // Held in Compose state so that changing it inside runOnIdle recomposes AppTheme. The
        // content lambda runs once per composition and appends two colors to seen each time.
        var dark by mutableStateOf(true)
        val seen = mutableListOf<Any>()
        lateinit var activity: Activity
        compose.setContent {
            // The composition's view context is the test activity, whose window gives the status
            // bar values checked at the end.
            activity = LocalView.current.context as Activity
            AppTheme(darkTheme = dark) { seen.addAll(listOf(ThemeColors.accent, MaterialTheme.colors.primary)) }
        }
        compose.runOnIdle { dark = false }
        compose.waitForIdle()
        // Expects exactly four entries in this order: dark accent, dark primary, light accent,
        // light primary. Any extra recomposition would append more entries and fail this check.
        assertEquals(listOf(true, false).flatMap { listOf(themeColors(it).accent, themeColors(it).primary) }, seen)
        val window = activity.window
        // Checked after the switch to light, so the light status bar appearance belongs to dark =
        // false.
        assertEquals(0, window.statusBarColor)
        assertEquals(true, WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
    }
}
