package app.ride.state

import api.IokiService
import app.knot.KnotPrime
import app.ride.observer.RideObserver
import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.CompositeKnot
import kotlinx.coroutines.rx3.rxSingle
import message.ErrorMessage
import ride.ErrorState
import ridemodel.RideEffect
import ridemodel.RideSignal
import ridemodel.RideState
import results.VoucherResult

/** Asks the screen to let the user rate the ride. */
data object RatingRequest : RideSignal

/** Asks the screen to take the user's feedback. */
data object FeedbackRequest : RideSignal

/** Asks the screen to put the user in touch with support. */
data object SupportRequest : RideSignal

/** Asks the screen to cancel the ride. */
data object CancellationRequest : RideSignal

/** Asks the screen to confirm that the ride is cancelled. */
data object CancellationConfirmation : RideSignal

/** How a cancellation of the ride ended. */
data class CancellationResult(val cancelled: Boolean) : RideSignal

/** The user has confirmed that the ride is to be cancelled. */
data object CancellationConfirmed

/** Cancels ride [rideId] on the backend once the user has confirmed it, and tells how that ended. */
internal class RideCancellationFeature(private val iokiService: IokiService, private val rideId: String) : KnotPrime {
    override fun attach(knot: CompositeKnot<RideState>) = knot.registerPrime<Any, Any> {
        changes { reduce(CancellationConfirmed::class) { state, change -> state + change } }
        actions {
            perform<CancellationConfirmed> {
                flatMapSingle { rxSingle { CancellationResult(iokiService.cancelRide(rideId) is VoucherResult.Success) } }
            }
        }
    }
}

/** A call for the ride failed with [message]. */
internal data class RideFetchFailed(val message: ErrorMessage)

/** Hands each failed call for the ride to the screen as an error; until a ride has loaded, it is also the loading's failure. */
internal class RideFetchErrorsFeature(private val rideObserver: RideObserver) : KnotPrime {
    override fun attach(knot: CompositeKnot<RideState>) = knot.registerPrime<RideFetchFailed, Any> {
        events { source { rideObserver.failures.map(::RideFetchFailed) } }
        changes {
            reduce(RideFetchFailed::class) { state, change ->
                (if (state is RideState.LoadingState) state.copy(failure = change.message) else state) + ErrorState(change.message)
            }
        }
    }
}

/** Asks the screen to close. */
data object CloseRequest : RideSignal

/** Asks the screen to open another screen. */
sealed interface NavigationRequest : RideSignal {
    data object Tickets : NavigationRequest
    data class Ticket(val ticketId: String) : NavigationRequest
    data object Receipt : NavigationRequest
}

/**
 * Passes each signal that reaches the knot as a change on as an action, and hands every action
 * that is a signal, or an effect that carries one, to [signaler].
 */
internal class RideSignalFeature(private val signaler: PublishRelay<RideSignal>) : KnotPrime {
    override fun attach(knot: CompositeKnot<RideState>) = knot.registerPrime<RideSignal, Any> {
        changes { reduce(RideSignal::class) { state, signal -> state + signal } }
        actions {
            watchAll { action ->
                when (action) {
                    is RideSignal -> signaler.accept(action)
                    is RideEffect -> signaler.accept(action.signal)
                }
            }
        }
    }
}
