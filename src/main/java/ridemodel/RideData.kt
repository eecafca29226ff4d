/*
 * Gives app.ride.model.RideData the short name RideData in this package.
 */
package ridemodel

typealias RideData = app.ride.model.RideData
