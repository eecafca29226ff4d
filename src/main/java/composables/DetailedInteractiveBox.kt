/*
 * Lays out a colored card with a top row that holds an optional action button on the start side
 * and a bold headline on the end side. Below that come an optional centered subtitle and a
 * caller-supplied composable slot, centered at the bottom. All content and behavior come from
 * parameters, and the function keeps no state. It only forwards onFabClick to Fab and
 * onSubTextClicked to the subtitle's click handler.
 */
package composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.widthIn

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text

import androidx.compose.runtime.Composable

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ui.theme.themeColors

@Composable
fun DetailedInteractiveBox(
    topText: String,
    subText: String,
    fabText: String,
    fabIcon: ImageVector,
    showFab: Boolean,
    fabEnabled: Boolean,
    containerColor: Color,
    button: @Composable () -> Unit,
    onFabClick: () -> Unit,
    modifier: Modifier = Modifier,
    onSubTextClicked: (() -> Unit)? = null
) {
    Surface(
        modifier = modifier,
        color = containerColor
    ) {
        // Padding is given as start, top, end, bottom, so the bottom edge gets 8dp instead of
        // 16dp.
        Column(
            modifier = Modifier
                .padding(16.dp, 16.dp, 16.dp, 8.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {

                // Both branches take weight(1f), so the leftover width is claimed either way and
                // topText stays pushed to the end whether or not the Fab is shown.
                if (showFab) {
                    Fab(
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentWidth(Alignment.Start),
                        icon = rememberVectorPainter(fabIcon),
                        text = fabText,
                        enabled = fabEnabled,
                        onClicked = onFabClick
                    )
                } else {
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                }

                // widthIn(64.dp) only sets a 64dp minimum width. wrapContentWidth(Alignment.End)
                // together with TextAlign.End keeps short text, such as a two-digit number,
                // against the right edge of that space.
                Text(
                    text = topText,
                    modifier = Modifier
                        .widthIn(64.dp)
                        .wrapContentWidth(Alignment.End)
                        .align(Alignment.CenterVertically),
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography
                        .h5
                        .copy(
                            fontWeight = FontWeight.Black
                        )
                )
            }

            // An empty subText drops the whole element, including its 8dp vertical padding, rather
            // than leaving a blank gap.
            if (subText.isNotEmpty()) {
                // With a null onSubTextClicked the click is disabled, and the color switches from
                // accent to foreground, so only tappable subtitles look highlighted.
                Text(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable(
                            enabled = onSubTextClicked != null,
                            role = Role.Button,
                            onClick = { onSubTextClicked?.invoke() }
                        ),
                    text = subText,
                    style = MaterialTheme.typography
                        .body2
                        .copy(
                            fontWeight = FontWeight.ExtraLight
                        ),
                    textAlign = TextAlign.Center,
                    color = if (onSubTextClicked != null)
                        themeColors().accent
                    else themeColors().foreground
                )
            }

            // The button slot is wrapped in a Box so it can be centered horizontally inside the
            // start-aligned Column.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.TopStart
            ) {
                button.invoke()
            }
        }
    }
}
