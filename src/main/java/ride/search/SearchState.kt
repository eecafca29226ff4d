/*
 * Describes the two states of the ride search screen. Ready holds the recent and favourite places,
 * the settings and whether a search is possible. ReadyState holds the sectioned lists, the section
 * order and a loading row. ReadyState's second constructor turns a Ready into a ReadyState: it
 * keeps the recent rides and favourite destinations, leaves fixed stations and points of interest
 * empty, shows the LastRides and Favorites sections and turns loading off.
 */
package ride.search

import com.dormeria.feature.ride.creation.search.repositories.SavedAddresses
import places.Place

/** What the ride search screen shows. */
sealed interface SearchState {

    /** The first form of the ready screen: recent and favourite places and the search settings. */
    data class Ready(
        val locationName: String,
        val promoCode: String?,
        val isPreOrder: Boolean,
        val recentRides: List<Item.RecentRide>,
        val recentFrom: List<Item.RecentOrigin>,
        val favoriteTo: List<Item.FavoriteDestination>,
        val recentTo: List<Item.RecentDestination>,
        val settings: Set<Setting>,
        val defaultSettings: SavedAddresses,
        val isSearchAvailable: Boolean,
    ) : SearchState {

        /**
         * Every item has a title and a subtitle, so one row layout can draw any kind of item.
         */
        sealed interface Item {
            val title: String
            val subtitle: String

            /**
             * A recent ride carries the ride's id instead of a place.
             */
            data class RecentRide(val rideId: String, override val title: String, override val subtitle: String) : Item
            data class RecentOrigin(override val title: String, override val subtitle: String, val place: Place) : Item
            data class FavoriteDestination(override val title: String, override val subtitle: String, val place: Place) : Item
            data class RecentDestination(override val title: String, override val subtitle: String, val place: Place) : Item
        }

        /**
         * The settings are plain classes, so they compare by identity, and a Set treats two
         * separately created instances of one setting as different members.
         */
        sealed class Setting {
            class FirstSetting : Setting()
            class SecondSetting : Setting()
            class ThirdSetting : Setting()
            class FourthSetting : Setting()
        }
    }

    /** The ready screen: its sections of places to pick, while more may still be loading. */
    data class ReadyState(
        val lastRides: List<ReadyItem.LastRide>,
        val favorites: List<ReadyItem.Favorite>,
        val fixedStations: List<ReadyItem.FixedStation>,
        val pointsOfInterest: List<ReadyItem.PointOfInterest>,
        val sections: List<Section>,
        val isLoading: Boolean,
        val loadingTitle: String,
        val loadingMessage: String,
    ) : SearchState {

        /** The first form's recent rides and favourite destinations, in the sections they share. */
        constructor(ready: Ready) : this(
            lastRides = ready.recentRides.map { ReadyItem.LastRide(it.title, it.subtitle, it.rideId) },
            favorites = ready.favoriteTo.map { ReadyItem.Favorite(it.title, it.subtitle, it.place) },
            fixedStations = emptyList(),
            pointsOfInterest = emptyList(),
            sections = listOf(Section.LastRides(), Section.Favorites()),
            isLoading = false,
            loadingTitle = "",
            loadingMessage = "",
        )

        /**
         * The items of the sectioned lists. The constructor fills LastRide from RecentRide and
         * Favorite from FavoriteDestination, and copies title and subtitle unchanged.
         */
        sealed interface ReadyItem {
            val title: String
            val subtitle: String

            /** [ride] is the id of the ride. */
            data class LastRide(override val title: String, override val subtitle: String, val ride: String) : ReadyItem
            data class Favorite(override val title: String, override val subtitle: String, val place: Place) : ReadyItem
            // The constructor leaves fixed stations empty, so they come only from the primary
            // constructor.
            data class FixedStation(override val title: String, override val subtitle: String, val station: Place) : ReadyItem
            data class PointOfInterest(
                override val title: String,
                override val subtitle: String,
                val pointOfInterest: Place,
            ) : ReadyItem
        }

        /**
         * The order of the sections list sets the order of the sections, and isVisible decides
         * whether a section is named in the loading row.
         */
        sealed interface Section {
            val isVisible: Boolean

            /**
             * Each section is visible unless it is created with false.
             */
            data class LastRides(override val isVisible: Boolean = true) : Section
            data class Favorites(override val isVisible: Boolean = true) : Section
            data class FixedStations(override val isVisible: Boolean = true) : Section
            data class PointsOfInterest(override val isVisible: Boolean = true) : Section
        }
    }
}
