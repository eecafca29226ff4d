package app.ride.state

import ah.b_2
import ah.i_2
import ah.s_2
import feature.KnotFeature
import ridemodel.MapAction
import ridemodel.MapEffect
import ridemodel.RideEffect
import ridemodel.RideState

class PrimeChangesFeature : KnotFeature {
    /**
     * Only a loaded ride with a station yields an effect; anything else yields null.
     */
    private fun stationEffect(state: RideState): RideEffect? {
        if (state !is RideState.LoadedState) return null
        val station = state.ride.station ?: return null
        return MapEffect(MapAction.ShowGeolocation(station))
    }

    override fun register(knot: b_2) {
        knot.j { registerPrime() }
    }

    private fun s_2.registerPrime() {
        b {
            registerChanges()
        }
    }

    private fun s_2.a_2.registerChanges() {
        c<ShowStationRequested> { reducePrime(this, it) }
    }

    private fun s_2.a_2.reducePrime(
        state: RideState,
        event: ShowStationRequested,
    ): i_2 {
        // The event carries no data, so the effect depends on the state alone.
        val primeChange = stationEffect(state)
        return b(state, primeChange)
    }
}
