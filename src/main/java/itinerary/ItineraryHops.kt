/*
 * Lays out the itinerary as one column. Each hop has a title, then a departure row and an arrival
 * row, and each row has a fixed-width time and the stop name. A stop with a platform id is drawn
 * in the accent color and is clickable, and a click passes that id to onLinkClick.
 */
package itinerary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import hops.HopItem
import kotlinx.collections.immutable.ImmutableList
import message.stringOf
import ui.theme.themeColors

/**
 * The itinerary: each hop's title over its departure and its arrival, each with its time. A stop
 * with a known platform is a link that reports the platform's id; a click elsewhere reports
 * [onClick].
 */
@Composable
fun ItineraryHops(
    hops: ImmutableList<HopItem>,
    onLinkClick: (String) -> Unit,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The whole column is clickable, so a tap anywhere except a linked stop name reports onClick.
    Column(modifier.clickable(onClick = onClick)) {
        for (hop in hops) {
            Text(stringOf(hop.title), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.subtitle2)
            Stop(hop.departureStartTime, hop.from, hop.fromPlatformId, onLinkClick)
            Stop(hop.arrivalTime, hop.to, hop.toPlatformId, onLinkClick)
        }
    }
}

@Composable
private fun Stop(time: String, name: String, platformId: String?, onLinkClick: (String) -> Unit) {
    Row(Modifier.padding(vertical = 4.dp)) {
        // The 64 dp time column keeps the stop names lined up across rows.
        Text(time, Modifier.width(64.dp), style = MaterialTheme.typography.body2)
        // Without a platform id the name is plain text and cannot be clicked.
        if (platformId == null) {
            Text(name, style = MaterialTheme.typography.body1)
        } else {
            Text(
                name,
                Modifier.clickable { onLinkClick(platformId) },
                color = themeColors().accent,
                style = MaterialTheme.typography.body1,
            )
        }
    }
}
