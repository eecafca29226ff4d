package ride.search.ready

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import ride.search.R
import ride.search.SearchState.ReadyState.Section
import ride.search.events.ReadyEvent

/**
 * The loading row of the ready screen: its title and message over a progress bar, and the names
 * of the visible sections that are being filled. It has nothing to click, so it sends no event.
 */
@Composable
internal fun ReadyLoadingState(
    sections: ImmutableList<Section>,
    title: String,
    message: String,
    @Suppress("UNUSED_PARAMETER") onEvent: (ReadyEvent) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.subtitle1)
        Text(message, style = MaterialTheme.typography.body2)
        LinearProgressIndicator(Modifier.fillMaxWidth().padding(vertical = 8.dp))
        for (section in sections.filter { it.isVisible }) {
            val name = when (section) {
                is Section.LastRides -> R.string.ready_last_rides
                is Section.Favorites -> R.string.ready_favorites
                is Section.FixedStations -> R.string.ready_fixed_stations
                is Section.PointsOfInterest -> R.string.ready_points_of_interest
            }
            Text(stringResource(name), style = MaterialTheme.typography.caption)
        }
    }
}
