/*
 * Renders the ready state of a ride search as one scrolling list: an optional loading block, then
 * a header, entries and an expand toggle for each visible section. Each section's expanded flag
 * lives in remembered local state. A derived list recomputes the shown entries whenever that flag
 * or the section's list changes. Every entry is drawn with the shared SearchListItem and reports
 * taps to the caller through onEvent as a ReadyEvent carrying its ride, place, station or point of
 * interest. The flags use remember rather than rememberSaveable, so they reset when this content
 * leaves the composition.
 */
package ride.search.ready

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import designsystem.text.SectionHeaderText
import kotlinx.collections.immutable.toImmutableList
import ride.search.R
import ride.search.SearchState.ReadyState
import ride.search.SearchState.ReadyState.ReadyItem
import ride.search.SearchState.ReadyState.Section
import ride.search.components.SearchListItem
import ride.search.components.ViewAllToggle
import ride.search.events.ReadyEvent
import designsystem.R as DesignR

@Composable
internal fun ReadyStateContent(
    state: ReadyState,
    onEvent: (ReadyEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each section shows only its first two entries until it is expanded.
    var showLastRidesViewAll by remember { mutableStateOf(false) }
    // The remember key rebuilds the derived state when a new list arrives, and reading the flag
    // inside derivedStateOf makes it recompute on toggle. For example, with 5 rides, collapsed
    // gives take(2) with 2 rows and expanded gives take(5) with all 5. With 1 ride, take(2) just
    // returns that one.
    val lastRidesToShow by remember(state.lastRides) {
        derivedStateOf {
            val limit = if (showLastRidesViewAll) state.lastRides.size else 2
            state.lastRides.take(limit)
        }
    }
    // Favorites, fixed stations and points of interest repeat the last-rides pattern, each with
    // its own independent flag.
    var showFavoritesViewAll by remember { mutableStateOf(false) }
    val favoritesToShow by remember(state.favorites) {
        derivedStateOf {
            val limit = if (showFavoritesViewAll) state.favorites.size else 2
            state.favorites.take(limit)
        }
    }
    var showFixedStationsViewAll by remember { mutableStateOf(false) }
    val fixedStationsToShow by remember(state.fixedStations) {
        derivedStateOf {
            val limit = if (showFixedStationsViewAll) state.fixedStations.size else 2
            state.fixedStations.take(limit)
        }
    }
    var showPointsOfInterestViewAll by remember { mutableStateOf(false) }
    val pointsOfInterestToShow by remember(state.pointsOfInterest) {
        derivedStateOf {
            val limit = if (showPointsOfInterestViewAll) state.pointsOfInterest.size else 2
            state.pointsOfInterest.take(limit)
        }
    }

    LazyColumn(modifier = modifier.background(MaterialTheme.colors.background)) {
        // The loading block sits above the sections and receives the full section list, including
        // hidden ones. The sections below are still rendered while loading.
        if (state.isLoading) {
            item {
                ReadyLoadingState(
                    state.sections.toImmutableList(),
                    state.loadingTitle,
                    state.loadingMessage,
                    onEvent,
                )
                Spacer(Modifier.height(12.dp))
            }
        }

        // Hidden sections are skipped entirely, with no header and no toggle. The order on screen
        // follows state.sections.
        for (section in state.sections.filter { it.isVisible }) {
            // sectionItems is the untrimmed list, used for the header count and for deciding
            // whether a toggle is needed. visibleItems is the trimmed list that actually gets
            // rows. Adding a Section subtype means extending each of these when blocks.
            val sectionItems = when (section) {
                is Section.LastRides -> state.lastRides
                is Section.Favorites -> state.favorites
                is Section.FixedStations -> state.fixedStations
                is Section.PointsOfInterest -> state.pointsOfInterest
            }
            val visibleItems = when (section) {
                is Section.LastRides -> lastRidesToShow
                is Section.Favorites -> favoritesToShow
                is Section.FixedStations -> fixedStationsToShow
                is Section.PointsOfInterest -> pointsOfInterestToShow
            }
            val headerTextRes = when (section) {
                is Section.LastRides -> R.string.ready_last_rides
                is Section.Favorites -> R.string.ready_favorites
                is Section.FixedStations -> R.string.ready_fixed_stations
                is Section.PointsOfInterest -> R.string.ready_points_of_interest
            }
            // The header receives the full count, not the number of rows shown, so a collapsed
            // section of 5 still reports 5.
            item {
                ReadyStateHeaderItem(headerTextRes, sectionItems.size)
            }
            // No key is passed, so rows are identified by their position within the list.
            items(visibleItems) { item ->
                when (item) {
                    is ReadyItem.LastRide -> LastRideItem(
                        lastRide = item,
                        onClick = { onEvent(ReadyEvent.LastRideClicked(item.ride)) },
                    )

                    is ReadyItem.Favorite -> FavoritePlaceItem(
                        favorite = item,
                        onClick = { onEvent(ReadyEvent.FavoritePlaceClicked(item.place)) },
                        onMoreClick = { onEvent(ReadyEvent.ManageFavoritePlace(item.place)) },
                    )

                    is ReadyItem.FixedStation -> FixedStationItem(
                        fixedStation = item,
                        onClick = { onEvent(ReadyEvent.FixedStationClicked(item.station)) },
                    )

                    is ReadyItem.PointOfInterest -> ProductPointOfInterestItem(
                        pointOfInterest = item,
                        onClick = { onEvent(ReadyEvent.ProductPointOfInterestClicked(item.pointOfInterest)) },
                    )
                }
            }
            // This item is emitted for every visible section, but it draws nothing unless the
            // section has more than two entries. Flipping a flag invalidates the matching derived
            // list, which then switches between two entries and all of them.
            item {
                if (sectionItems.size > 2) {
                    when (section) {
                        is Section.LastRides -> ViewAllToggle(showLastRidesViewAll) {
                            showLastRidesViewAll = !showLastRidesViewAll
                        }

                        is Section.Favorites -> ViewAllToggle(showFavoritesViewAll) {
                            showFavoritesViewAll = !showFavoritesViewAll
                        }

                        is Section.FixedStations -> ViewAllToggle(showFixedStationsViewAll) {
                            showFixedStationsViewAll = !showFixedStationsViewAll
                        }

                        is Section.PointsOfInterest -> ViewAllToggle(showPointsOfInterestViewAll) {
                            showPointsOfInterestViewAll = !showPointsOfInterestViewAll
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ReadyStateHeaderItem(titleRes: Int, size: Int) {
    // The count suffix appears only when entries are hidden or there are none. For example, size 5
    // gives "Title (5)" and size 0 gives "Title (0)", while sizes 1 and 2 show the bare title
    // because every entry is already on screen.
    SectionHeaderText(
        stringResource(titleRes) + if (size > 2 || size == 0) " ($size)" else ""
    )
}

@Composable
private fun LastRideItem(
    lastRide: ReadyItem.LastRide,
    onClick: () -> Unit,
) {
    // The clickable modifier makes the whole row the tap target for the last ride.
    SearchListItem(
        lastRide.title,
        lastRide.subtitle,
        DesignR.drawable.ic_last_ride,
        Modifier.clickable(onClick = onClick),
    )
}

@Composable
private fun FavoritePlaceItem(
    favorite: ReadyItem.Favorite,
    onClick: () -> Unit,
    onMoreClick: () -> Unit,
) {
    SearchListItem(
        favorite.title,
        favorite.subtitle,
        DesignR.drawable.ic_favorite,
        Modifier.clickable(onClick = onClick),
    ) {
        // This trailing button is separate from the row's own click, so tapping it sends
        // ManageFavoritePlace instead of FavoritePlaceClicked.
        IconButton(onClick = onMoreClick) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
    }
}

@Composable
private fun FixedStationItem(
    fixedStation: ReadyItem.FixedStation,
    onClick: () -> Unit,
) {
    // Fixed stations and points of interest take their icons from this module's resources, while
    // last rides and favorites use the design system's drawables.
    SearchListItem(
        fixedStation.title,
        fixedStation.subtitle,
        R.drawable.ic_fixed_station,
        Modifier.clickable(onClick = onClick),
    )
}

@Composable
private fun ProductPointOfInterestItem(
    pointOfInterest: ReadyItem.PointOfInterest,
    onClick: () -> Unit,
) {
    // The click reports the ReadyItem's inner pointOfInterest value rather than the list item
    // itself.
    SearchListItem(
        pointOfInterest.title,
        pointOfInterest.subtitle,
        R.drawable.ic_point_of_interest,
        Modifier.clickable(onClick = onClick),
    )
}
