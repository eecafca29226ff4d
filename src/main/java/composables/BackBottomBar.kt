/*
 * Draws a bottom app bar with a back button that calls onBack, the title, and a small spinner at
 * the end only while isLoading is true.
 */
package composables

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomAppBar
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import common.R

/** A bottom bar with a back button and the screen's [title], showing progress while [isLoading]. */
@Composable
fun BackBottomBar(title: String, isLoading: Boolean, onBack: () -> Unit) {
    // navigationBarsPadding lifts the bar above the system navigation bar, so the back button is
    // not drawn under it.
    BottomAppBar(modifier = Modifier.navigationBarsPadding()) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
        // weight(1f) gives the title all the width the button leaves, which pushes the spinner to
        // the bar's end and keeps the title from running under it.
        Text(title, modifier = Modifier.weight(1f))
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.padding(end = 16.dp).size(24.dp))
        }
    }
}
