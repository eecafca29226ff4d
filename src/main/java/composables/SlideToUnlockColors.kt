package composables

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The look of [SlideToUnlock] at one end of the slide; the colours blend between the two ends.
 */
public data class SlideToUnlockColors(
    public val trackColor: Color,
    public val textColor: Color,
    public val thumbColor: Color,
    @DrawableRes public val thumbIconRes: Int,
    public val trackIcon: TrackIcon? = null,
)

/** The icon drawn at the end of the track. */
public data class TrackIcon(
    @DrawableRes public val iconRes: Int,
    public val tint: Color,
)

/** The two anchors of the thumb. */
public enum class SwipeValue { Start, End }

public object SlideToUnlockDefaults {
    /** The thumb fills the height of the 48 dp track. */
    public val ThumbSize: Dp = 48.dp
}
