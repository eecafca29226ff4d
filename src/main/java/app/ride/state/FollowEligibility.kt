package app.ride.state

import Lh.o_2
import app.ride.model.RideData
import app.ride.model.RideState
import app.ride.status.RideStatusContext

private fun isFollowingAllowed(rideData: RideData): Boolean =
    when (rideData) {
        in arrayOf(
            RideData.Active.Approaching,
            RideData.Active.Trip.Boarding,
            RideData.Active.Trip.Riding,
            RideData.Active.Trip.Arriving,
        ) -> true
        else -> false
    }

/**
 * True only for a loaded state whose ride is approaching, boarding, riding or arriving and whose
 * tracking info is trackable. Loading states and all other ride phases give false.
 */
fun o_2<RideStatusContext>.eligibleChanges(): o_2<Boolean> {
    return U { context ->
        val state = context.state
        if (state is RideState.LoadedState) {
            val rideData = state.rideData
            if (isFollowingAllowed(rideData)) {
                state.trackingInfo.isTrackable
            } else {
                false
            }
        } else {
            false
        }
    }
        .u()
}
