/*
 * Declares what a ride-status screen reads and what it can trigger: Rx Observables for the ride's
 * progress, texts, map, itinerary, payment, and navigation or cancellation requests, plus commands
 * that return Unit. Readers subscribe to the streams they render and call the commands on user
 * input. Because the commands return nothing, a caller can only see their outcome through the
 * streams, if at all.
 */
package app.ride.status

import app.ride.state.CancellationConfirmation
import app.ride.state.CancellationRequest
import app.ride.state.CancellationResult
import app.ride.state.CloseRequest
import app.ride.state.FeedbackRequest
import app.ride.state.NavigationRequest
import app.ride.state.RatingRequest
import app.ride.state.SupportRequest
import com.google.android.gms.maps.model.LatLng
import domain.Geolocation
import domain.TimeEstimate
import hops.HopItem
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import message.ErrorMessage
import app.ride.model.RideData
import ridemodel.RideStatus
import java.util.Optional

/**
 * What the ride-status screen shows and what it can ask for.
 */
internal interface RideStatusApi {
  val feedbackRequests: Observable<FeedbackRequest>
  val rideProgress: Observable<RideStatus>
  val navigationRequests: Observable<NavigationRequest>
  val passengers: Observable<Int>
  val isFollowingMe: Observable<Boolean>
  val eta: Observable<TimeEstimate>
  val ticketsAvailable: Observable<Boolean>
  val rideDetails: Observable<RideData>
  val ratingRequests: Observable<RatingRequest>
  val cancellationResults: Observable<CancellationResult>
  val cancellationRequests: Observable<CancellationRequest>
  val closeRequests: Observable<CloseRequest>

  /** The map's location, as an Optional. */
  val mapLocations: Observable<*>
  val errors: Observable<ErrorMessage>
  val statusText: Observable<ErrorMessage>
  val cancellationConfirmations: Observable<CancellationConfirmation>
  val statusDescription: Observable<ErrorMessage>

  /** The station to focus, its label, and whether to zoom in. */
  val stationInfo: Observable<Triple<Geolocation, ErrorMessage, Boolean>>
  val timeline: Observable<List<HopItem>>
  val routeItems: Observable<List<String>>
  /**
   * An empty Optional means there is no cancellation text to show.
   */
  val cancellationInfo: Observable<Optional<ErrorMessage>>
  val routePoints: Observable<List<LatLng>>
  val paymentInfo: Observable<List<ErrorMessage>>
  /**
   * A Completable rather than an Observable: it carries no value and signals only by completing or
   * failing, so a subscriber acts on it at most once.
   */
  val showAutonomousOnboarding: Completable
  val supportRequests: Observable<SupportRequest>

  fun followMe()
  fun unfollowMe()
  fun showTickets()
  fun showTicket(ticketId: String)
  fun rateRide()
  fun openDrawer()
  fun contactSupport()
  fun cancelRide()
  fun giveFeedback()
  fun visitStation(stationId: String)
  fun showReceipt()
  /**
   * Unlike the other streams, this one comes from a function, so each call may return a separate
   * Observable.
   */
  fun isLive(): Observable<Boolean>
}
