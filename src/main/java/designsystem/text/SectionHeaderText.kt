/*
 * Draws a section title in the theme's subtitle style and primary color.
 */
package designsystem.text

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The title above a section of a list. */
@Composable
fun SectionHeaderText(text: String) {
    // The padding is 16 dp at the start, end and top but only 4 dp below, so the title sits nearer
    // the content after it.
    Text(
        text = text,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.subtitle2,
        color = MaterialTheme.colors.primary,
    )
}
