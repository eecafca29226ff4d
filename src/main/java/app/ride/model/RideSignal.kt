/*
 * Gives the ride-model signal type a name in this package.
 */
package app.ride.model

typealias RideSignal = ridemodel.RideSignal
