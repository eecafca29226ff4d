/*
 * Passes each state's map location through mapWith and drops consecutive equal results.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import ridemodel.RideState
import rxutil.mapWith

internal fun Observable<RideState>.distinctLocations(): Observable<*> =
	mapWith { it.mapData.location }
		.distinctUntilChanged()
