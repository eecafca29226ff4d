/*
 * Keeps composable lambdas for the ready search state in singleton fields, so every caller gets
 * the same lambda instance instead of a new one. The content lambda draws the ready-state icon
 * with a localized description and is exposed through a getter. A second lambda fills every list
 * of a SearchState.Ready, wraps it in ReadyState, and renders ReadyStateContent. Events from that
 * render go to ignoreSelection, which returns Unit and does nothing else.
 */
package ride.search.ready

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dormeria.feature.ride.creation.search.repositories.SavedAddresses
import geo.Coordinate
import places.Place
import ride.search.R
import ride.search.SearchState
import ride.search.SearchState.Ready.Item
import ride.search.SearchState.Ready.Setting
import ride.search.events.ReadyEvent

object ReadyComposableSingletons {
    /**
     * The description comes from string resources, so it is localized for accessibility services.
     */
    private var contentLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_ready_state),
            contentDescription = stringResource(R.string.ready_state_icon_description)
        )
    }

    /**
     * Returns the stored lambda itself, not a new one per call.
     */
    fun getContentLambda(): @Composable () -> Unit =
        contentLambda

    // Sample state for previewing the ready state content.
    private var previewLambda: @Composable () -> Unit = {
        val state = SearchState.Ready(
            locationName = "",
            promoCode = null,
            isPreOrder = true,
            recentRides = listOf(
                Item.RecentRide("3", "Real place", "Not really, honestly"),
                Item.RecentRide("3", "Real place", "Not really, honestly"),
                Item.RecentRide("3", "Real place", "Not really, honestly")
            ),
            recentFrom = listOf(
                Item.RecentOrigin("Tokyo", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo")),
                Item.RecentOrigin("London", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo"))
            ),
            favoriteTo = listOf(
                Item.FavoriteDestination("Paris", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo")),
                Item.FavoriteDestination("London", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo"))
            ),
            recentTo = listOf(
                Item.RecentDestination("Berlin", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo")),
                Item.RecentDestination("Mainz", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo")),
                Item.RecentDestination("Frankfurt", "Triskana bearita", Place.Address(Coordinate(1.0, 2.0), "Tokyo"))
            ),
            settings = setOf(
                Setting.FirstSetting(),
                Setting.SecondSetting(),
                Setting.ThirdSetting(),
                Setting.FourthSetting()
            ),
            defaultSettings = SavedAddresses(),
            isSearchAvailable = false
        )
        ReadyStateContent(
            state = SearchState.ReadyState(state),
            onEvent = { ignoreSelection(it) }
        )
    }

    /**
     * Accepts any ReadyEvent and discards it.
     */
    private fun ignoreSelection(selection: ReadyEvent) = Unit
}
