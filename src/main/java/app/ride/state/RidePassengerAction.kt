/*
 * Declares the single passenger action, a request to edit the passengers.
 */
package app.ride.state

sealed class RidePassengerAction {
    data object EditPassengers : RidePassengerAction()
}
