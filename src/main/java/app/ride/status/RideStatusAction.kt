package app.ride.status

/** What the user asks for on the ride-status screen. */
sealed interface RideStatusAction {
  /** A stop of the itinerary was clicked; [stationId] is the id of its platform. */
  data class ItineraryLinkClicked(val stationId: String) : RideStatusAction
  data object ItineraryClicked : RideStatusAction

  /** A stop shown on the map was clicked; [stationId] is the id of its platform. */
  data class MarkerClicked(val stationId: String) : RideStatusAction
  data object CancelRide : RideStatusAction
  data object ShareRide : RideStatusAction
  data object ShareLocation : RideStatusAction
  data object OpenHelpMenu : RideStatusAction
  data object ShowPayment : RideStatusAction

  /** The slide to unlock the vehicle was completed. */
  data object Unlock : RideStatusAction
  data class CallHelpService(val phoneNumber: String) : RideStatusAction
  data object FollowMe : RideStatusAction
  data object UnfollowMe : RideStatusAction
}
