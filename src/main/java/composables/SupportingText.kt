/*
 * Pairs an error message with its color, alignment and side padding for showing supporting text.
 */
package composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import message.ErrorMessage
import ui.theme.ThemeColors as appColors

public data class SupportingText(
    public val text: ErrorMessage,
    public val color: @Composable () -> Color = { appColors.secondaryText },
    public val alignment: Alignment = Alignment.CenterStart,
    public val horizontalPadding: Dp = 24.dp,
)
