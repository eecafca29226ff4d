/*
 * Ride signal value holding a station, a title resource id, an optional time and a scheduler-check
 * flag.
 */
package app.ride.state

import ridecore.Station
import ridemodel.RideSignal
import java.time.Instant

internal data class NavigateToStationDetailsSignal(
	val station: Station,
	val titleRes: Int,
	val time: Instant?,
	val checkSchedulers: Boolean
) : RideSignal
