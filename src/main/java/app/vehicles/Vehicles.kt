/*
 * Gives a vehicle delegate that overrides no members; each call builds a new object.
 */
package app.vehicles

import app.ride.state.VehicleDelegate

/** The vehicles of rides. */
interface Vehicles {
    fun vehicleDelegate(): VehicleDelegate

    companion object {
        fun create(): Vehicles = object : Vehicles {
            override fun vehicleDelegate(): VehicleDelegate = object : VehicleDelegate {}
        }
    }
}
