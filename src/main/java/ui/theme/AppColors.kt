package ui.theme

import androidx.compose.material.Colors
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colours of the app: the Material colours, plus the roles that the app's composables read.
 */
data class AppColors(
    val primary: Color,
    val accent: Color,
    val foreground: Color,
    val secondaryText: Color,
    val surfaceBackground: Color,
    val materialColors: Colors,
)

fun lightThemeColors(): AppColors = AppColors(
    primary = Color(0xFF1565C0),
    accent = Color(0xFF00897B),
    foreground = Color(0xFF212121),
    secondaryText = Color(0xFF616161),
    surfaceBackground = Color(0xFFF5F5F5),
    materialColors = lightColors(primary = Color(0xFF1565C0), secondary = Color(0xFF00897B)),
)

private fun darkThemeColors(): AppColors = AppColors(
    primary = Color(0xFF90CAF9),
    accent = Color(0xFF80CBC4),
    foreground = Color(0xFFEEEEEE),
    secondaryText = Color(0xFFBDBDBD),
    surfaceBackground = Color(0xFF212121),
    materialColors = darkColors(primary = Color(0xFF90CAF9), secondary = Color(0xFF80CBC4)),
)

/** The palette of the light or the dark theme. */
fun themeColors(darkTheme: Boolean): AppColors =
    if (darkTheme) darkThemeColors() else lightThemeColors()

/** The colours that the nearest [AppTheme] provides: the same as [ThemeColors]. */
@Composable
fun themeColors(): AppColors = ThemeColors

val AppTypography = Typography()
