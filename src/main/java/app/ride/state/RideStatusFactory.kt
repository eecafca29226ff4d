/*
 * Maps a ride response and its product to the status that the ride-status screen shows. It also
 * turns a ride snapshot into ride data taken at the snapshot's time.
 */
package app.ride.state

import com.dormeria.lib.api.v1.models.ApiProduct
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiRideResponse.Autonomous.Unlock
import com.dormeria.lib.api.v1.models.ApiRideResponse.State
import app.ride.model.RideData
import ridemodel.RideStatus

/**
 * The ride's status. For an autonomous product the door's unlock state decides it while the
 * vehicle waits and while the passenger rides. Rides that are planned or over receive no updates.
 */
internal fun createRideStatus(ride: ApiRideResponse, product: ApiProduct, provider: ApiProvider): RideStatus {
    // This is null unless the product is autonomous and the ride carries an unlock state, so rides
    // of other products always get the plain statuses.
    val unlock = ride.autonomous?.unlock?.takeIf { product.autonomous }
    return when (ride.state) {
        State.APPROACHING -> RideStatus.Upcoming.Approaching
        State.BOARDING -> RideStatus.Upcoming.Boarding
        // A waiting autonomous ride whose unlock is LOCKED gives SlideToUnlock; without an unlock
        // state, the ride is Waiting, flagged by waitingFlagged.
        State.WAITING -> unlock?.toStatus() ?: RideStatus.Ongoing.Waiting.Flagged(ride.waitingFlagged)
        State.RIDING, State.ARRIVING -> unlock?.toStatus() ?: RideStatus.Updates.ReceivingUpdates(true)
        State.PLANNED, State.COMPLETED, State.CANCELLED -> RideStatus.Updates.ReceivingUpdates(false)
    }
}

private fun Unlock.toStatus(): RideStatus = when (this) {
    Unlock.LOCKED -> RideStatus.Ongoing.SlideToUnlock
    Unlock.PENDING -> RideStatus.Ongoing.Autonomous.UnlockPending
    Unlock.QUEUED -> RideStatus.Ongoing.Autonomous.UnlockQueued
    Unlock.IN_PROGRESS -> RideStatus.Ongoing.Autonomous.UnlockInProgress
    Unlock.UNLOCKED -> RideStatus.Ongoing.Autonomous.Unlocked
    Unlock.NOT_ARRIVED -> RideStatus.Ongoing.Autonomous.NotArrived
}

/**
 * Pairs the snapshot's ride with its time, so the values that RideData derives are taken at that
 * moment.
 */
internal fun RideSnapshot.toRideData(): RideData = RideData(ride, now)
