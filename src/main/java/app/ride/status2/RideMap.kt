/*
 * Stand-in for the map renderer, which is not rebuilt here: instead of drawing a map it lists, as
 * text, the stops of the hops as markers, the tracks between them, the camera target and the
 * latest map message. A marker of a known platform can be clicked.
 */
package app.ride.status2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ride.status.RideStatusAction
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.LatLng
import common.R
import events.ErrorFlow
import geo.Coordinate
import hops.HopItem
import kotlinx.collections.immutable.ImmutableList
import message.stringOf
import ui.MapState

/** Draws the map content above the part of the screen that the sheet covers. */
@Composable
internal fun RideMap(
    markers: MapState,
    tracks: ImmutableList<HopItem>,
    actionMapUpdate: ErrorFlow,
    newCameraPosition: LatLng?,
    cameraUpdate: Pair<CameraUpdate, Int>?,
    sheetOffsetInPx: Float,
    onClick: (RideStatusAction) -> Unit,
) {
    val notice by actionMapUpdate.collectAsState(initial = null)
    val stops = markers.flatMap {
        listOf(Triple(it.from, it.fromCoordinates, it.fromPlatformId), Triple(it.to, it.toCoordinates, it.toPlatformId))
    }.distinct()
    Column(
        Modifier
            .fillMaxSize()
            .padding(bottom = with(LocalDensity.current) { sheetOffsetInPx.toDp() })
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        for ((name, position, platformId) in stops) {
            Text(
                text = "● $name  ${position.text()}",
                modifier = if (platformId == null) Modifier else Modifier.clickable {
                    onClick(RideStatusAction.MarkerClicked(platformId))
                },
            )
        }
        for (track in tracks) {
            Text("${track.fromCoordinates.text()} → ${track.toCoordinates.text()}", style = MaterialTheme.typography.caption)
        }
        newCameraPosition?.let { Text(stringResource(R.string.ride_map_camera, it.latitude, it.longitude)) }
        cameraUpdate?.let { Text(stringResource(R.string.ride_map_camera_update, it.second)) }
        notice?.let { Text(stringOf(it), color = MaterialTheme.colors.error) }
    }
}

private fun Coordinate.text(): String = "%.5f, %.5f".format(latitude, longitude)
