/*
 * Maps each ride state to no alert when it is loaded and to a ride-not-available message
 * otherwise, emitting only when that alert changes from the previous one.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import alerts.AlertStrings
import ridemodel.RideState
import message.ErrorMessage
import java.util.Optional

fun Observable<RideState>.distinctAlerts(): Observable<Optional<ErrorMessage>> {
	return map { newState ->
				when (newState) {
					is RideState.LoadedState -> Optional.empty<ErrorMessage>()
					else -> Optional.of(
							ErrorMessage.fromResource(AlertStrings.ride_not_available)
					)
				}
			}
			.distinctUntilChanged()
}
