/*
 * Takes the first RideSignalEvent from any stream and yields its signal, failing if the stream
 * completes without one.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ridecore.Signal
import ridemodel.RideSignal

internal fun Observable<*>.firstRideSignal(): Single<Signal> =
	ofType(RideSignal.RideSignalEvent::class.java)
		.map(RideSignal.RideSignalEvent::extractSignal)
		.firstOrError()

private fun RideSignal.RideSignalEvent.extractSignal(): Signal = signal
