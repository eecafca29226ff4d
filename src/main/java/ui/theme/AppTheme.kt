/*
 * Supplies the Compose theme for the app by choosing light or dark colors and passing them to
 * MaterialTheme along with AppTypography. The same colors are exposed through a static composition
 * local that ThemeColors reads. After each composition, the status bar is made transparent and its
 * icon appearance is set to match the theme.
 */
package ui.theme

import android.app.Activity
import android.view.View
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The light colors are the fallback when ThemeColors is read outside AppTheme.
 */
private val ThemeColorsLocal =
    staticCompositionLocalOf { lightThemeColors() }

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = themeColors(darkTheme)

    val view = LocalView.current
    // The side effect runs after every successful composition, so the window style follows changes
    // to darkTheme.
    SideEffect {
        applyWindowStyle(view, darkTheme)
    }

    CompositionLocalProvider(ThemeColorsLocal provides colors) {
        MaterialTheme(
            colors = colors.materialColors,
            typography = AppTypography,
            content = content,
        )
    }
}

@Suppress("DEPRECATION")
private fun applyWindowStyle(
    view: View,
    darkTheme: Boolean,
) {
    // The cast throws if the view's context is not an Activity.
    val window = (view.context as Activity).window
    val controller = WindowCompat.getInsetsController(window, view)
    window.statusBarColor = Color.Transparent.toArgb()
    // Light-status-bar appearance is enabled only for the light theme.
    controller.isAppearanceLightStatusBars = !darkTheme
}

val ThemeColors: AppColors
    @Composable
    get() = ThemeColorsLocal.current
