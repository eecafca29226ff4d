package app.ride.model

import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiRideResponse.State
import domain.Geolocation
import domain.TimeEstimate
import domain.toGeolocation
import domain.toTimeEstimate
import ridemodel.RideTimeline
import java.time.Instant

/**
 * A ride response as it stood at [now], with the values that the ride-status screen reads from it.
 */
data class RideData(val response: ApiRideResponse, val now: Instant) {

    val phase: Phase
        get() = when (response.state) {
            State.PLANNED -> Upcoming
            State.APPROACHING -> Active.Approaching
            State.BOARDING, State.WAITING -> Active.Trip.Boarding
            State.RIDING -> Active.Trip.Riding
            State.ARRIVING -> Active.Trip.Arriving
            State.COMPLETED, State.CANCELLED -> Finished
        }

    val timeline: RideTimeline get() = if (phase == Finished) RideTimeline.Historical else RideTimeline.Live

    val offeredSolution get() = response.offeredSolution
    val solution get() = offeredSolution

    /** The pickup station; its vehicle is due at the pickup's latest time. */
    val station: Geolocation?
        get() = response.origin?.let { origin -> origin.station?.let { toGeolocation(it, origin.times.lastOrNull()) } }

    val isUserHasLogPayAccount: Boolean get() = response.userHasLogpayAccount

    val autonomous get() = response.autonomous

    val pickupEstimate: TimeEstimate get() = response.origin.toTimeEstimate()

    /** The pickup time of the solution that the ride was offered with. */
    val departure: TimeEstimate get() = offeredSolution?.hops?.firstOrNull()?.departurePlatform.toTimeEstimate()

    val dropoffEstimate: TimeEstimate get() = response.destination.toTimeEstimate()

    val location: ApiLocation? get() = response.destination

    sealed interface Phase

    data object Upcoming : Phase

    sealed class Active : Phase {
        data object Approaching : Active()

        sealed class Trip : Active() {
            data object Boarding : Trip()
            data object Riding : Trip()
            data object Arriving : Trip()
        }
    }

    data object Finished : Phase
}
