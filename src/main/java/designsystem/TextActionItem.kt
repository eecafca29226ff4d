/*
 * Shows a Material text button with the given label; while disabled it ignores clicks.
 */
package designsystem

import androidx.compose.material.TextButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/** A text button for a bar. */
@Composable
fun TextActionItem(text: String, enabled: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled) { Text(text) }
}
