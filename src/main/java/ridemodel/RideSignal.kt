package ridemodel

import domain.Geolocation
import ridecore.Signal

/**
 * Something the ride-status screen is told once, such as a request or a map action. The knot's
 * actions reach the screen as signals.
 */
interface RideSignal {

    /** Carries a signal that was raised elsewhere. */
    data class RideSignalEvent(val signal: Signal) : RideSignal
}

/** A change of what the map shows. */
interface MapAction : RideSignal {
    data class ShowGeolocation(val geolocation: Geolocation) : MapAction
}

/** A knot action that the screen gets as [signal]. */
interface RideEffect {
    val signal: RideSignal
}

data class MapEffect(val action: MapAction) : RideEffect {
    override val signal: RideSignal get() = action
}

data class RideAction(val action: RideSignal) : RideEffect {
    override val signal: RideSignal get() = action
}
