/*
 * Handles station clicks on the ride knot. The ride state is never changed. For a loaded ride, the
 * clicked id is searched among the offered solution's hop endpoints. If the match has a station,
 * its geolocation is emitted as a zooming, labelled StationFocus map effect.
 */
package app.ride.state

import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder
import domain.toGeolocation
import feature.KnotFeature
import ridemodel.MapEffect
import ridemodel.RideState
import ridestatus.R

class StationSelectionFeature : KnotFeature {
    /**
     * Sealed with a single subtype, so StationClicked is the only event this feature reduces.
     */
    sealed class StationAction {
        data class StationClicked(val stationId: String) : StationAction()
    }

    private fun PrimeBuilder<RideState, StationAction.StationClicked, MapEffect>.registerPrime() = changes {
        registerChanges()
    }

    private fun PrimeBuilder.ChangesBuilder<RideState, StationAction.StationClicked, MapEffect>.registerChanges() {
        reduce<StationAction.StationClicked> { change -> reduceStationClick(this, change) }
    }

    private fun PrimeBuilder.ChangesBuilder<RideState, StationAction.StationClicked, MapEffect>.reduceStationClick(
        baseState: RideState,
        change: StationAction.StationClicked
    ): Effect<RideState, MapEffect> {
        return when (baseState) {
            is RideState.LoadedState -> {
                // Look up the clicked station among all hop endpoints of the offered solution
                val location = baseState.ride.offeredSolution?.hops
                    ?.let {
                        // Each hop contributes its origin and then its destination. For hops A→B
                        // and B→C the list is A, B, B, C, and find returns the first endpoint with
                        // a matching id.
                        it.flatMap { hop ->
                            listOf(hop.origin, hop.destination)
                        }
                    }
                    ?.find { it.id == change.stationId }

                // The effect is null when there is no offered solution, no matching endpoint or no
                // station on the match. In that case the state passes through without an effect.
                plus(
                    baseState,
                    location?.station?.let {
                        val targetLocation = toGeolocation(it)
                        val mapEntry = StationFocus(
                            targetLocation = targetLocation,
                            address = location,
                            label = R.string.ride_station_label,
                            shouldZoom = true
                        )
                        MapEffect(mapEntry)
                    }
                )
            }
            else -> Effect.WithAction(baseState, null)
        }
    }

    override fun register(knot: CompositeKnot<RideState>) {
        knot.registerPrime<StationAction.StationClicked, MapEffect> {
            registerPrime()
        }
    }
}
