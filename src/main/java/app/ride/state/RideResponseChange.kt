/*
 * Pairs a ride status with its ride data as one change value.
 */
package app.ride.state

import ridemodel.RideData
import ridemodel.RideStatus

internal data class RideResponseChange(
	val rideStatus: RideStatus,
	val rideData: RideData
)
