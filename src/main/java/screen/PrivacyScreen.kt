/*
 * Draws a block of privacy information: the injected Information supplies a title and a text, and
 * Content lays them out in one padded column.
 */
package screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import javax.inject.Inject

/** The privacy screen: it shows its [information]. */
class PrivacyScreen @Inject constructor(private val information: Information) {

    /** What the privacy screen tells the user. */
    data class Information(val title: String, val text: String)

    @Composable
    fun Content() {
        Column(Modifier.padding(16.dp)) {
            Text(information.title, style = MaterialTheme.typography.h6)
            // The text sits 8 dp below the title, inside the column's 16 dp padding.
            Text(information.text, Modifier.padding(top = 8.dp))
        }
    }
}
