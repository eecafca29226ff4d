/*
 * Presents a ride to the screen in three ways: streams derived from the knot's state, one-shot
 * signals from the relay, and user actions forwarded as knot changes. Streams that need text or
 * formatting pass through `mapState`, which wraps each state or signal with the current time and
 * the formatters. Streams that need neither map the raw state directly. Sharing, vehicle, tipping
 * and door-unlock members come from the delegates through Kotlin class delegation. `onCleared`
 * ends the scope and the knot together.
 */
package app.ride.status

import android.content.res.Resources
import app.address.AddressFormatter
import app.drawer.DrawerRepository
import app.payment.FormatMoneyAction
import app.payment.PaymentMethodFormatterContract
import app.ride.model.RideMode
import app.ride.model.RideSignal
import ridemodel.RideState
import app.ride.state.AutonomousOnboardingDelegate
import app.ride.state.CancellationConfirmed
import app.ride.state.VoucherSelected
import app.ride.state.acceptDefault
import app.ride.state.acceptStationVisitor
import app.ride.state.ShareRideDelegate
import app.ride.state.TippingDelegate
import app.ride.state.UnlockDoorDelegate
import app.ride.state.VehicleDelegate
import app.ride.state.cancelRide
import app.ride.state.cancellationConfirmations
import app.ride.state.cancellationInfo
import app.ride.state.cancellationRequests
import app.ride.state.cancellationResults
import app.ride.state.closeRequests
import app.ride.state.contactSupport
import app.ride.state.errors
import app.ride.state.eta
import app.ride.state.feedbackRequests
import app.ride.state.followMe
import app.ride.state.giveFeedback
import app.ride.state.isFollowingMe
import app.ride.state.mapLocations
import app.ride.state.navigationRequests
import app.ride.state.passengers
import app.ride.state.paymentInfo
import app.ride.state.rateRide
import app.ride.state.ratingRequests
import app.ride.state.rideDetails
import app.ride.state.rideProgress
import app.ride.state.showReceipt
import app.ride.state.showTicket
import app.ride.state.showTickets
import app.ride.state.stationInfo
import app.ride.state.statusDescription
import app.ride.state.statusText
import app.ride.state.supportRequests
import app.ride.state.ticketsAvailable
import app.ride.state.timeline
import app.ride.state.unfollowMe
import app.ride.state.visitStation
import app.route.toRouteItems
import app.route.toRoutePoints
import app.time.DateFormatter
import app.time.TimeProvider
import app.time.TimeRangeFormatter
import app.viewmodel.BaseViewModel
import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.CompositeKnot
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class RideStatusViewModel(
  private val knot: CompositeKnot<RideState>,
  private val signaler: PublishRelay<RideSignal>,
  private val resources: Resources,
  private val timeFormatter: DateFormatter,
  private val timeRangeFormatter: TimeRangeFormatter,
  private val addressFormatter: AddressFormatter,
  private val formatMoneyAction: FormatMoneyAction,
  private val formatPaymentMethodAction: PaymentMethodFormatterContract,
  private val timeProvider: TimeProvider,
  private val drawerRepository: DrawerRepository,
  private val shareRideDelegate: ShareRideDelegate,
  private val vehicleDelegate: VehicleDelegate,
  private val showTippingDelegate: TippingDelegate,
  private val unlockDoorDelegate: UnlockDoorDelegate,
  private val showAutonomousOnboardingDelegate: AutonomousOnboardingDelegate,
  private val coroutineScope: CoroutineScope,
) : BaseViewModel(),
  RideStatusApi,
  ShareRideDelegate by shareRideDelegate,
  VehicleDelegate by vehicleDelegate,
  TippingDelegate by showTippingDelegate,
  UnlockDoorDelegate by unlockDoorDelegate {

  // Built anew on every access.
  private val sharedStates: Observable<RideStatusContext<RideState>>
    get() = knot.state.map { mapState(it) }.share()

  // Built anew on every access.
  private val sharedSignals: Observable<RideStatusContext<RideSignal>>
    get() = signaler.map { mapState(it) }.share()

  /**
   * Streams built on `signaler` deliver only signals published after subscribing, because a
   * `PublishRelay` keeps no last value. Streams built on `knot.state` follow the knot's state.
   */
  override val feedbackRequests
    get() = signaler.feedbackRequests()

  override val rideProgress
    get() = knot.state.rideProgress()

  override val navigationRequests
    get() = signaler.navigationRequests()

  override val passengers
    get() = knot.state.passengers()

  override val isFollowingMe
    get() = knot.state.isFollowingMe()

  override val eta
    get() = knot.state.eta()

  override val ticketsAvailable
    get() = knot.state.ticketsAvailable()

  override val rideDetails
    get() = knot.state.rideDetails()

  override val ratingRequests
    get() = signaler.ratingRequests()

  override val cancellationResults
    get() = signaler.cancellationResults()

  override val cancellationRequests
    get() = signaler.cancellationRequests()

  override val closeRequests
    get() = signaler.closeRequests()

  override val mapLocations
    get() = knot.state.mapLocations()

  /**
   * `errors` is read as a property of the context stream, not called like the other extensions.
   * Each read builds a fresh `sharedSignals` chain.
   */
  override val errors
    get() = sharedSignals.errors

  /**
   * Every read of `sharedStates` builds a new shared chain. Subscribers share work only when they
   * subscribe to the same returned observable.
   */
  override val statusText
    get() = sharedStates.statusText()

  override val cancellationConfirmations
    get() = signaler.cancellationConfirmations()

  override val statusDescription
    get() = sharedStates.statusDescription()

  override val stationInfo
    get() = sharedSignals.stationInfo()

  override val timeline
    get() = sharedStates.timeline()

  /**
   * Any state other than `Loaded`, or a `Loaded` state without an offer or solution, maps to an
   * empty list. `distinctUntilChanged` then suppresses repeats, so consecutive states with an
   * equal route emit once.
   */
  override val routeItems
    get() = sharedStates.map { context ->
      (context.value as? RideState.Loaded)?.offer?.solution?.toRouteItems(context.addressFormatter) ?: emptyList()
    }.distinctUntilChanged()

  override val cancellationInfo
    get() = sharedStates.cancellationInfo()

  /**
   * Route points need no formatter, so they map `knot.state` directly instead of going through
   * `mapState`. Missing data yields an empty list, as with the route items above.
   */
  override val routePoints
    get() = knot.state.map { state ->
      (state as? RideState.Loaded)?.offer?.solution?.toRoutePoints() ?: emptyList()
    }.distinctUntilChanged()

  override val paymentInfo
    get() = sharedStates.paymentInfo()

  /**
   * This member is read from its delegate explicitly rather than through class delegation.
   */
  override val showAutonomousOnboarding
    get() = showAutonomousOnboardingDelegate.showAutonomousOnboarding

  override val supportRequests
    get() = signaler.supportRequests()

  /**
   * Actions forward to the knot's change stream. Their outcome appears later in the state or in
   * the signals, not as a return value.
   */
  override fun followMe() {
    knot.change.followMe()
  }

  override fun unfollowMe() {
    knot.change.unfollowMe()
  }

  override fun showTickets() {
    knot.change.showTickets()
  }

  override fun showTicket(ticketId: String) {
    knot.change.showTicket(ticketId)
  }

  override fun rateRide() {
    knot.change.rateRide()
  }

  /**
   * `openDrawer` is the only action here that bypasses the knot.
   */
  override fun openDrawer() {
    drawerRepository.open()
  }

  override fun contactSupport() {
    knot.change.contactSupport()
  }

  override fun cancelRide() {
    knot.change.cancelRide()
  }

  override fun giveFeedback() {
    knot.change.giveFeedback()
  }

  override fun visitStation(stationId: String) {
    knot.change.visitStation(stationId)
  }

  override fun showReceipt() {
    knot.change.showReceipt()
  }

  /** The ride's state, which the screen shows. */
  val rideState: Observable<RideState>
    get() = knot.state

  /** Carries out the cancellation that the user has confirmed; its result comes in [cancellationResults]. */
  fun confirmCancellation() {
    // Sends the `CancellationConfirmed` object as a change. Whatever reduces it decides the
    // result.
    knot.change.accept(CancellationConfirmed)
  }

  fun showStation() {
    knot.change.acceptStationVisitor()
  }

  fun clickShuttle() {
    knot.change.acceptDefault()
  }

  fun selectVoucher(code: String) {
    // The code is passed into the change unchanged, with no check in this method.
    knot.change.accept(VoucherSelected(code))
  }

  // Live while a loaded ride is not viewed from history.
  override fun isLive(): Observable<Boolean> {
    return sharedStates.map { context ->
      val loaded = context.value as? RideState.Loaded
      // A `Loaded` ride in `Active` mode gives true, a `Loaded` ride in `Historical` mode gives
      // false, and a loading state gives false. Only changes of this flag are emitted.
      loaded != null && loaded.mode != RideMode.Historical
    }.distinctUntilChanged()
  }

  override fun onCleared() {
    // The scope is cancelled and the knot disposed before the base class clears, so no coroutine
    // or knot subscription outlives the view model.
    coroutineScope.cancel()
    knot.dispose()

    super.onCleared()
  }

  private fun <T> mapState(value: T): RideStatusContext<T> {
    // `now()` is read on every call, so each emitted context carries the time at which that state
    // or signal was mapped.
    return RideStatusContext(
      value,
      timeProvider.now(),
      resources,
      timeFormatter,
      timeRangeFormatter,
      addressFormatter,
      formatMoneyAction,
      formatPaymentMethodAction,
    )
  }
}
