package composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/**
 * An extended floating action button: a pill with an icon and a text. A disabled one is greyed out
 * and takes no clicks.
 */
@Composable
fun Fab(
    modifier: Modifier,
    icon: Painter,
    text: String,
    enabled: Boolean,
    onClicked: () -> Unit,
) {
    Button(
        onClick = onClicked,
        modifier = modifier,
        enabled = enabled,
        shape = CircleShape,
    ) {
        Icon(painter = icon, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(text = text)
    }
}
