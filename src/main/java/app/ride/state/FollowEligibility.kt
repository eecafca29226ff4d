/*
 * Derives a boolean stream saying whether the ride can be followed. It is true only when the state
 * is loaded, the phase is one of the four listed active phases, and tracking info reports the ride
 * as trackable; every other case gives false.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import app.ride.model.RideData
import ridemodel.RideState
import app.ride.status.RideStatusContext

/**
 * The `in` check compares by equality against the four listed phases, so any phase not listed here
 * returns false, including other Active ones.
 */
private fun isFollowingAllowed(rideData: RideData.Phase): Boolean =
    when (rideData) {
        in arrayOf(
            RideData.Active.Approaching,
            RideData.Active.Trip.Boarding,
            RideData.Active.Trip.Riding,
            RideData.Active.Trip.Arriving,
        ) -> true
        else -> false
    }

internal fun Observable<out RideStatusContext<*>>.eligibleChanges(): Observable<Boolean> {
    // distinctUntilChanged below drops repeats. For example, Approaching then Riding, both
    // trackable, emits true only once.
    return map { context ->
        val state = context.value
        if (state is RideState.LoadedState) {
            val rideData = state.rideData.phase
            if (isFollowingAllowed(rideData)) {
                state.trackingInfo.isTrackable
            } else {
                false
            }
        } else {
            false
        }
    }
        .distinctUntilChanged()
}
