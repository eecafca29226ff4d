package app.ride.state

import app.knot.KnotPrime
import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.CompositeKnot
import ridemodel.RideEffect
import ridemodel.RideSignal
import ridemodel.RideState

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
