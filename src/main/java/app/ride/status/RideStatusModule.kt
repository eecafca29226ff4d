/*
 * Dagger module for the ride-status graph. Ten providers contribute KnotPrime features into a Set
 * multibinding; one wraps AutonomousOnboardingEffect's completable as the onboarding delegate; and
 * one builds RideStatusViewModel from the knot, signaler, formatters and delegates. No provider
 * carries a scope annotation, so Dagger calls it again for every injection that asks for its type.
 */
package app.ride.status

import android.content.res.Resources
import api.IokiService
import app.address.AddressFormatter
import app.drawer.DrawerRepository
import app.knot.KnotPrime
import app.payment.FormatMoneyAction
import app.payment.PaymentMethodFormatterContract
import app.ride.observer.RideObserver
import app.ride.state.AutonomousOnboardingDelegate
import app.ride.state.AutonomousOnboardingEffect
import app.ride.state.FollowMeFeature
import app.ride.state.PrimeChangesFeature
import app.ride.state.RideCancellationFeature
import app.ride.state.RideFetchErrorsFeature
import app.ride.state.RideSignalFeature
import app.ride.state.RideTrackingFeature
import app.ride.state.ShareRideDelegate
import app.ride.state.ShuttleFeature
import app.ride.state.StationSelectionFeature
import app.ride.state.TippingDelegate
import app.ride.state.UnlockDoorDelegate
import app.ride.state.UserPositionFeature
import app.ride.state.VehicleDelegate
import app.ride.state.VoucherStatusFeature
import app.time.DateFormatter
import app.time.TimeProvider
import app.time.TimeRangeFormatter
import bootstrap.BootstrapService
import com.jakewharton.rxrelay3.PublishRelay
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import de.halfbit.knot3.CompositeKnot
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.CoroutineScope
import location.UserLocationProvider
import onboarding.IsAutonomousOnboardingSeenAction
import ridemodel.RideSignal
import ridemodel.RideState
import ticketing.TicketingObserver

/**
 * The view model, the features that [RideStatusKnot.createKnot] attaches, and the onboarding effect.
 */
@Module
internal object RideStatusModule {

  /**
   * Tracking and the cancellation feature below both take the rideId bound in the graph, so both
   * act on the one ride this component was built for.
   */
  @Provides
  @IntoSet
  fun rideTracking(
    bootstrapService: BootstrapService,
    rideId: String,
    rideObserver: RideObserver,
    timeProvider: TimeProvider,
  ): KnotPrime = RideTrackingFeature(bootstrapService, rideId, rideObserver, timeProvider)

  @Provides
  @IntoSet
  fun followMe(): KnotPrime = FollowMeFeature()

  @Provides
  @IntoSet
  fun primeChanges(): KnotPrime = PrimeChangesFeature()

  @Provides
  @IntoSet
  fun stationSelection(): KnotPrime = StationSelectionFeature()

  @Provides
  @IntoSet
  fun shuttle(): KnotPrime = ShuttleFeature()

  @Provides
  @IntoSet
  fun userPosition(userLocationProvider: UserLocationProvider): KnotPrime = UserPositionFeature(userLocationProvider)

  @Provides
  @IntoSet
  fun voucherStatus(ticketingObserver: TicketingObserver): KnotPrime = VoucherStatusFeature(ticketingObserver)

  @Provides
  @IntoSet
  fun cancellation(iokiService: IokiService, rideId: String): KnotPrime = RideCancellationFeature(iokiService, rideId)

  @Provides
  @IntoSet
  fun fetchErrors(rideObserver: RideObserver): KnotPrime = RideFetchErrorsFeature(rideObserver)

  /**
   * RideSignalFeature takes the PublishRelay<RideSignal> from the graph, the same binding that the
   * viewModel provider below receives.
   */
  @Provides
  @IntoSet
  fun signals(signaler: PublishRelay<RideSignal>): KnotPrime = RideSignalFeature(signaler)

  /**
   * Not part of the feature set. It builds a fresh AutonomousOnboardingEffect on the knot and
   * exposes only its completable, read once when the object is created.
   */
  @Provides
  fun autonomousOnboarding(
    isAutonomousOnboardingSeenAction: IsAutonomousOnboardingSeenAction,
    knot: CompositeKnot<RideState>,
  ): AutonomousOnboardingDelegate = object : AutonomousOnboardingDelegate {
    override val showAutonomousOnboarding: Completable =
      AutonomousOnboardingEffect(isAutonomousOnboardingSeenAction, knot).completable
  }

  /**
   * Arguments are passed positionally, so their order must match RideStatusViewModel's
   * constructor. The return type is inferred, which makes this the binding for
   * RideStatusViewModel.
   */
  @Provides
  fun viewModel(
    knot: CompositeKnot<RideState>,
    signaler: PublishRelay<RideSignal>,
    resources: Resources,
    timeFormatter: DateFormatter,
    timeRangeFormatter: TimeRangeFormatter,
    addressFormatter: AddressFormatter,
    formatMoneyAction: FormatMoneyAction,
    formatPaymentMethodAction: PaymentMethodFormatterContract,
    timeProvider: TimeProvider,
    drawerRepository: DrawerRepository,
    shareRideDelegate: ShareRideDelegate,
    vehicleDelegate: VehicleDelegate,
    tippingDelegate: TippingDelegate,
    unlockDoorDelegate: UnlockDoorDelegate,
    autonomousOnboardingDelegate: AutonomousOnboardingDelegate,
    coroutineScope: CoroutineScope,
  ) = RideStatusViewModel(
    knot, signaler, resources, timeFormatter, timeRangeFormatter, addressFormatter, formatMoneyAction,
    formatPaymentMethodAction, timeProvider, drawerRepository, shareRideDelegate, vehicleDelegate, tippingDelegate,
    unlockDoorDelegate, autonomousOnboardingDelegate, coroutineScope,
  )
}
