package app.ride.state

import ah.b_2
import ah.i_2
import ah.s_2
import domain.toGeolocation
import feature.KnotFeature
import ridemodel.MapEffect
import ridemodel.RideState
import ridestatus.R

class StationSelectionFeature : KnotFeature {
    sealed class StationAction {
        data class StationClicked(val stationId: String) : StationAction()
    }

    private fun s_2.registerPrime() = b {
        registerChanges()
    }

    private fun s_2.a_2.registerChanges() {
        c<StationAction.StationClicked> { change -> reduceStationClick(this, change) }
    }

    private fun s_2.a_2.reduceStationClick(
        baseState: RideState,
        change: StationAction.StationClicked
    ): i_2 {
        // Non-loaded states go through with a null effect.
        return when (baseState) {
            is RideState.LoadedState -> {
                // Look up the clicked station among all hop endpoints of the offered solution
                val location = baseState.ride.offeredSolution?.hops
                    ?.let {
                        // Each hop contributes both endpoints, so a station shared by consecutive
                        // hops appears twice, and find keeps the first.
                        it.flatMap { hop ->
                            listOf(hop.origin, hop.destination)
                        }
                    }
                    ?.find { it.stationId == change.stationId }

                // A missing solution, an unknown id or an endpoint without a station yields a null
                // effect, with baseState passed on as is.
                b(
                    baseState,
                    location?.station?.let {
                        val targetLocation = toGeolocation(it)
                        val mapEntry = StationFocus(
                            targetLocation = targetLocation,
                            address = location.address,
                            label = R.string.ride_station_label,
                            shouldZoom = true
                        )
                        MapEffect(mapEntry)
                    }
                )
            }
            else -> i_2.a_2(baseState, null)
        }
    }

    override fun register(knot: b_2) {
        knot.j {
            registerPrime()
        }
    }
}
