package ride.search.events

import places.Place

/** The clicks on the lists of the ready screen. */
sealed interface ReadyEvent {
    /** [ride] is the id of the ride. */
    data class LastRideClicked(val ride: String) : ReadyEvent
    data class FavoritePlaceClicked(val place: Place) : ReadyEvent
    data class ManageFavoritePlace(val place: Place) : ReadyEvent
    data class FixedStationClicked(val station: Place) : ReadyEvent
    data class ProductPointOfInterestClicked(val pointOfInterest: Place) : ReadyEvent
}
