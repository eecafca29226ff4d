package app.knot

import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.CompositeKnotBuilder
import logging.Log
import logging.LogLevel
import ridemodel.RideState

/**
 * One part of the ride-status knot: it registers its reducers, event sources and actions when the
 * knot is created, before the knot is composed.
 */
interface KnotPrime {
    fun attach(knot: CompositeKnot<RideState>)
}

/** Logs each state the knot takes under [name]. */
fun <S : Any> CompositeKnotBuilder<S>.name(name: String) {
    state { watchAll { if (Log.isLoggable(LogLevel.INFO)) Log.info(name, "State: $it") } }
}
