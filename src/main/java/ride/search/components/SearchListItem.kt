/*
 * Draws one full-width row of a search list: an icon of fixed size, a column of text that takes
 * the width left over, and an optional trailing slot drawn last at the right.
 */
package ride.search.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** A row of a search list: an icon, the title over the subtitle, and an optional trailing part. */
@Composable
fun SearchListItem(
    title: String,
    subtitle: String,
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unspecified tint keeps the drawable's own colours. The null description leaves the icon
        // out of screen readers.
        Icon(painterResource(icon), contentDescription = null, Modifier.size(24.dp), tint = Color.Unspecified)
        // weight(1f) gives the text the width that remains after the icon and the trailing part.
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(title, style = MaterialTheme.typography.body1)
            // An empty subtitle draws only the title, which makes the row shorter.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, style = MaterialTheme.typography.body2, color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f))
            }
        }
        // The default trailing part draws nothing.
        trailing()
    }
}
