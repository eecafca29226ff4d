/*
 * Dagger component that assembles one ride-status screen's graph from thirteen feature
 * dependencies and two modules, and exposes the ride id, its mode and the finished view model.
 * Callers get it through the Builder, supplying each dependency before build(). Bindings annotated
 * with RideStatusScope are then created once per built component.
 */
package app.ride.status

import android.content.res.Resources
import app.address.Addresses
import app.autonomous.AutonomousRides
import app.credits.Credits
import app.devices.Devices
import app.drawer.Drawer
import app.networking.Networking
import app.payment.RideStatusPayments
import app.ride.model.RideMode
import app.stations.Stations
import app.tickets.Tickets
import app.time.Time
import app.tipping.Tipping
import app.users.Users
import app.vehicles.Vehicles
import dagger.BindsInstance
import dagger.Component
import javax.inject.Scope

/** One per ride-status screen: its knot, signaler and scope are made once. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class RideStatusScope

/**
 * Builds the ride-status view model for one ride, with every feature attached to its knot.
 */
@RideStatusScope
@Component(
  dependencies = [
    Networking::class, Credits::class, Devices::class, Vehicles::class, Users::class, Stations::class,
    RideStatusPayments::class, Tickets::class, Drawer::class, Time::class, Addresses::class, Tipping::class,
    AutonomousRides::class,
  ],
  modules = [RideStatusKnot::class, RideStatusModule::class],
)
internal interface RideStatusComponent {
  val rideId: String
  val rideMode: RideMode
  val viewModel: RideStatusViewModel

  /**
   * Each set* call for a listed dependency or module supplies its instance. Dagger's generated
   * build() throws IllegalStateException when a required dependency was not set. setRideStatusKnot
   * supplies the module instance rather than a dependency.
   */
  @Component.Builder
  interface Builder {
    fun setNetworking(networking: Networking): Builder
    fun setCredits(credits: Credits): Builder
    fun setDevices(devices: Devices): Builder
    fun setVehicles(vehicles: Vehicles): Builder
    fun setUsers(users: Users): Builder
    fun setStations(stations: Stations): Builder
    fun setPayments(payments: RideStatusPayments): Builder
    fun setTickets(tickets: Tickets): Builder
    fun setRideStatusKnot(rideStatusKnot: RideStatusKnot): Builder
    fun setDrawer(drawer: Drawer): Builder
    fun setTime(time: Time): Builder
    fun setAddresses(addresses: Addresses): Builder
    @BindsInstance
    fun setResources(resources: Resources): Builder
    fun setTipping(tipping: Tipping): Builder
    fun setAutonomousRides(autonomousRides: AutonomousRides): Builder
    fun build(): RideStatusComponent
  }
}
