package ridemodel

/**
 * Where the ride stands for its passenger, worked out from the ride and its product.
 */
sealed class RideStatus {

    sealed class Upcoming : RideStatus() {
        data object Approaching : Upcoming()
        data object Boarding : Upcoming()
    }

    sealed class Ongoing : RideStatus() {
        data object SlideToUnlock : Ongoing()

        sealed class Autonomous : Ongoing() {
            data object UnlockPending : Autonomous()
            data object UnlockQueued : Autonomous()
            data object UnlockInProgress : Autonomous()
            data object Unlocked : Autonomous()
            data object NotArrived : Autonomous()
        }

        sealed class Waiting : Ongoing() {
            data class Flagged(val flag: Boolean) : Waiting()
        }
    }

    sealed class Updates : RideStatus() {
        data class ReceivingUpdates(val receivingRideUpdates: Boolean) : Updates()
    }
}

/**
 * How late the pickup is against the time the ride was offered with.
 */
sealed class RideDelay {
    data object OnTime : RideDelay()
    data class Delayed(val minutes: Int?) : RideDelay()
}
