package app.ride.state

import Lh.o_2
import Qh.e_2
import domain.Geolocation
import ridemodel.MapAction

private fun MapAction.ShowGeolocation.extractStation() = this.geolocation

/**
 * Only ShowGeolocation actions are kept, each reduced to its geolocation.
 */
internal fun o_2<*>.stationsOfType(): o_2<Geolocation> {
    return a0(MapAction.ShowGeolocation::class.java)
        .U { it.extractStation() }
}

/**
 * PrimeChangesFeature handles this event and builds the effect from the current ride's station.
 */
internal fun e_2.acceptStationVisitor(): Unit = accept(ShowStationRequested)
