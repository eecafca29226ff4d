/*
 * Gives the ride-model state type a name in this package.
 */
package app.ride.state

typealias RideState = ridemodel.RideState
