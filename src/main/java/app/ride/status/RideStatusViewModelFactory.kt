/*
 * Builds the ride status view model from a Dagger component. The component is created on the first
 * `create` call and reused by later calls on the same factory. Each feature dependency comes from
 * its own `create()` call, and a `RideStatusKnot` module carries this factory's ride id and mode.
 */
package app.ride.status

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.address.Addresses
import app.autonomous.AutonomousRides
import app.credits.Credits
import app.devices.Devices
import app.drawer.Drawer
import app.networking.Networking
import app.payment.RideStatusPayments
import app.resources.appResources
import app.ride.model.RideMode
import app.stations.Stations
import app.tickets.Tickets
import app.time.Time
import app.tipping.Tipping
import app.users.Users
import app.vehicles.Vehicles

internal class RideStatusViewModelFactory(
  private val rideId: String,
  private val historical: Boolean,
) : ViewModelProvider.Factory {
  /**
   * This stays null until the first `create`. After that it holds the one component this factory
   * uses.
   */
  private var cachedComponent: RideStatusComponent? = null

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // `historical` selects the mode: true gives `Historical` and false gives `Active`.
    val mode = if (historical) RideMode.Historical else RideMode.Active

    val component = cachedComponent ?: DaggerRideStatusComponent.builder()
      .setNetworking(Networking.create())
      .setCredits(Credits.create())
      .setDevices(Devices.create())
      .setVehicles(Vehicles.create())
      .setUsers(Users.create())
      .setStations(Stations.create())
      .setPayments(RideStatusPayments.create())
      .setTickets(Tickets.create())
      .setRideStatusKnot(RideStatusKnot(rideId, mode))
      .setDrawer(Drawer.create())
      .setTime(Time.create())
      .setAddresses(Addresses.create())
      .setResources(appResources())
      .setTipping(Tipping.create())
      .setAutonomousRides(AutonomousRides.create())
      .build()
      .also { cachedComponent = it }

    // `check` throws `IllegalStateException` if the component's id or mode differs from this
    // factory's. Since both values are fixed at construction, a component cached by this factory
    // matches them.
    check(component.rideId == rideId && component.rideMode == mode)

    // The requested class is not inspected. The component's view model is returned through the
    // unchecked cast allowed above.
    return component.viewModel as T
  }
}
