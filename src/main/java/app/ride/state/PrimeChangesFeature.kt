/*
 * Reacts to ShowStationRequested on the ride knot by leaving the state unchanged and, when the
 * loaded ride has a station, attaching a map effect that shows that station's geolocation. The
 * chain runs from register through registerPrime and registerChanges to reducePrime, which asks
 * stationEffect for the effect.
 */
package app.ride.state

import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder
import feature.KnotFeature
import ridemodel.MapAction
import ridemodel.MapEffect
import ridemodel.RideEffect
import ridemodel.RideState

class PrimeChangesFeature : KnotFeature {
    /**
     * Returns null for a state that is not loaded or a ride without a station, so the request then
     * produces no effect.
     */
    private fun stationEffect(state: RideState): RideEffect? {
        if (state !is RideState.LoadedState) return null
        val station = state.ride.station ?: return null
        return MapEffect(MapAction.ShowGeolocation(station))
    }

    override fun register(knot: CompositeKnot<RideState>) {
        knot.registerPrime<ShowStationRequested, RideEffect> { registerPrime() }
    }

    private fun PrimeBuilder<RideState, ShowStationRequested, RideEffect>.registerPrime() {
        changes {
            registerChanges()
        }
    }

    private fun PrimeBuilder.ChangesBuilder<RideState, ShowStationRequested, RideEffect>.registerChanges() {
        reduce<ShowStationRequested> { reducePrime(this, it) }
    }

    private fun PrimeBuilder.ChangesBuilder<RideState, ShowStationRequested, RideEffect>.reducePrime(
        state: RideState,
        event: ShowStationRequested,
    ): Effect<RideState, RideEffect> {
        val primeChange = stationEffect(state)
        // Combines the unchanged state with the effect, which may be null.
        return state + primeChange
    }
}
