package app.ride.state

import app.ride.status.RideStatusContext
import hops.HopItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import message.ErrorMessage
import optionals.toOptional
import payments.Money
import paymentdata.PaymentMethodMapper
import ride.ErrorState
import ridemodel.MapAction
import app.ride.model.RideData
import ridemodel.RideSignal
import ridemodel.RideState
import ridemodel.RideStatus
import rxutil.mapNotNull
import domain.TimeEstimate
import java.util.Optional

private val Observable<RideState>.loaded: Observable<RideState.LoadedState>
    get() = ofType(RideState.LoadedState::class.java)

private val RideStatusContext<*>.loaded: RideState.LoadedState?
    get() = value as? RideState.LoadedState

internal fun Observable<RideState>.rideProgress(): Observable<RideStatus> = loaded.map { it.rideStatus }.distinctUntilChanged()

internal fun Observable<RideState>.passengers(): Observable<Int> =
    loaded.map { it.ride.response.passengerCount }.distinctUntilChanged()

/** Nothing is emitted before the ride loads. */
internal fun Observable<RideState>.isFollowingMe(): Observable<Boolean> =
    filter { it is RideState.LoadedState }.distinctNotFollowing.map { !it }

/** Where the map is, as an Optional, each time it moves. */
internal fun Observable<RideState>.mapLocations() = distinctLocations()

/** The estimated dropoff. */
internal fun Observable<RideState>.eta(): Observable<TimeEstimate> = loaded.map { it.ride.dropoffEstimate }.distinctUntilChanged()

internal fun Observable<RideState>.ticketsAvailable(): Observable<Boolean> =
    map { it is RideState.LoadedState && it.ride.response.ticketingVouchers.isNotEmpty() }.distinctUntilChanged()

internal fun Observable<RideState>.rideDetails(): Observable<RideData> = loaded.map { it.rideData }.distinctUntilChanged()

internal fun Observable<RideSignal>.feedbackRequests(): Observable<FeedbackRequest> = ofType(FeedbackRequest::class.java)

internal fun Observable<RideSignal>.navigationRequests(): Observable<NavigationRequest> = ofType(NavigationRequest::class.java)

internal fun Observable<RideSignal>.ratingRequests(): Observable<RatingRequest> = ofType(RatingRequest::class.java)

internal fun Observable<RideSignal>.cancellationResults(): Observable<CancellationResult> = ofType(CancellationResult::class.java)

internal fun Observable<RideSignal>.cancellationRequests(): Observable<CancellationRequest> =
    ofType(CancellationRequest::class.java)

internal fun Observable<RideSignal>.closeRequests(): Observable<CloseRequest> = ofType(CloseRequest::class.java)

internal fun Observable<RideSignal>.cancellationConfirmations(): Observable<CancellationConfirmation> =
    ofType(CancellationConfirmation::class.java)

internal fun Observable<RideSignal>.supportRequests(): Observable<SupportRequest> = ofType(SupportRequest::class.java)

/** The status headline. */
internal fun Observable<out RideStatusContext<*>>.statusText() = mapStates()

/**
 * The address the ride heads for next: the pickup until the passenger rides, then the dropoff.
 * Before the ride loads the description is empty.
 */
internal fun Observable<out RideStatusContext<*>>.statusDescription(): Observable<ErrorMessage> = map { context ->
    val ride = context.loaded?.ride
    val riding = ride?.phase == RideData.Active.Trip.Riding || ride?.phase == RideData.Active.Trip.Arriving
    val location = if (riding) ride?.response?.destination else ride?.response?.origin
    location?.let { ErrorMessage.fromText(context.addressFormatter.format(it).toString()) } ?: ErrorMessage.None
}.distinctUntilChanged()

/** The itinerary: one item per hop of the offered solution. */
internal fun Observable<RideStatusContext<RideState>>.timeline(): Observable<List<HopItem>> = solutionsStream()

/** The fee for cancelling the ride, when it has one. */
internal fun Observable<out RideStatusContext<*>>.cancellationInfo(): Observable<Optional<ErrorMessage>> = map { context ->
    context.loaded?.ride?.response?.cancellationFee?.let { context.formatMoneyAction(Money(it.amount, it.currencyCode)) }.toOptional()
}.distinctUntilChanged()

/** The ride's price and the payment method it is paid with, as far as the ride has them. */
internal fun Observable<out RideStatusContext<*>>.paymentInfo(): Observable<List<ErrorMessage>> = map { context ->
    val ride = context.loaded?.ride?.response
    listOfNotNull(
        ride?.price?.let { context.formatMoneyAction(Money(it.amount, it.currencyCode)) },
        ride?.paymentMethod?.let(PaymentMethodMapper::fromResponse)?.let { context.formatPaymentMethodAction(it) },
    )
}.distinctUntilChanged()

/** Only map actions carry station info, so other signals are left out before they are mapped. */
internal fun Observable<out RideStatusContext<*>>.stationInfo() = filter { it.value is MapAction }.mapStationTriples()

internal val Observable<out RideStatusContext<*>>.errors: Observable<ErrorMessage>
    get() = mapNotNull { (it.value as? ErrorState)?.message }

/** Focuses the map on the station with [stationId]. */
internal fun Consumer<in StationSelectionFeature.StationAction>.visitStation(stationId: String) = routeStationClick(stationId)

internal fun Consumer<in RideSignal>.showTickets() = accept(NavigationRequest.Tickets)

internal fun Consumer<in RideSignal>.showTicket(ticketId: String) = accept(NavigationRequest.Ticket(ticketId))

internal fun Consumer<in RideSignal>.showReceipt() = accept(NavigationRequest.Receipt)

internal fun Consumer<in RideSignal>.rateRide() = accept(RatingRequest)

internal fun Consumer<in RideSignal>.giveFeedback() = accept(FeedbackRequest)

internal fun Consumer<in RideSignal>.contactSupport() = accept(SupportRequest)

internal fun Consumer<in RideSignal>.cancelRide() = accept(CancellationRequest)
