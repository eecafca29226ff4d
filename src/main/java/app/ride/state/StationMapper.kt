/*
 * Connects map actions with station requests. stationsOfType keeps only the ShowGeolocation
 * actions from any stream and emits their geolocations, and acceptStationVisitor sends the single
 * ShowStationRequested event to a consumer.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import domain.Geolocation
import ridemodel.MapAction

private fun MapAction.ShowGeolocation.extractStation() = this.geolocation

internal fun Observable<*>.stationsOfType(): Observable<Geolocation> {
    return ofType(MapAction.ShowGeolocation::class.java)
        .map { it.extractStation() }
}

internal fun Consumer<in ShowStationRequested>.acceptStationVisitor(): Unit = accept(ShowStationRequested)
