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
import androidx.compose.foundation.layout.z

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

import theme.themeColors

/**
 * Stateless: visibility and enablement come only from the parameters, and button is always drawn
 * below the text.
 */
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
        Column(
            modifier = Modifier
                .padding(16.dp, 16.dp, 16.dp, 8.dp),
            verticalArrangement = Arrangement.f(),
            horizontalAlignment = Alignment.k()
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.d(),
                verticalAlignment = Alignment.l()
            ) {

                // Either branch takes the same weight(1f) share of the row, so topText keeps its
                // position whether or not the Fab is shown.
                if (showFab) {
                    // weight(1f) claims the leftover width, and wrapContentWidth keeps the Fab at
                    // its own size inside that share.
                    Fab(
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentWidth(Alignment.k()),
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

                Text(
                    text = topText,
                    modifier = Modifier
                        .z(64.dp)
                        .wrapContentWidth(Alignment.j())
                        .align(Alignment.i()),
                    textAlign = TextAlign.b(),
                    style = MaterialTheme.typography
                        .i()
                        .copy(
                            fontWeight = FontWeight.a()
                        )
                )
            }

            // An empty subText drops the whole line, including its 8dp vertical padding.
            if (subText.isNotEmpty()) {
                // The click is enabled only when onSubTextClicked is non-null. The safe call is
                // still needed because the onClick lambda itself always exists.
                Text(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .align(Alignment.g())
                        .clickable(
                            enabled = onSubTextClicked != null,
                            role = Role.a(),
                            onClick = { onSubTextClicked?.invoke() }
                        ),
                    text = subText,
                    style = MaterialTheme.typography
                        .b()
                        .copy(
                            fontWeight = FontWeight.d()
                        ),
                    textAlign = TextAlign.a(),
                    color = if (onSubTextClicked != null)
                        themeColors().accent
                    else themeColors().foreground
                )
            }

            Box(
                modifier = Modifier
                    .align(Alignment.g()),
                contentAlignment = Alignment.o()
            ) {
                button.invoke()
            }
        }
    }
}
