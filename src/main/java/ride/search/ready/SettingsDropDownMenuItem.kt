/*
 * Wraps a Material 3 DropdownMenuItem for one setting. It shows the icon in its own colours before
 * the name and passes clicks straight to the caller.
 */
package ride.search.ready

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/** One setting of [SettingsDropDownMenu]: its icon and its name. */
@Composable
internal fun SettingsDropDownMenuItem(icon: Painter, text: String, onClick: () -> Unit) {
    // The null description hides the icon from screen readers, so the text alone names the
    // setting.
    DropdownMenuItem(
        text = { Text(text) },
        onClick = onClick,
        leadingIcon = { Icon(icon, contentDescription = null, tint = Color.Unspecified) },
    )
}
