/*
 * Registers a knot prime that reduces ShuttleClicked events against the ride state. For a loaded
 * state the state stays as it is and a RideAction wrapping UserHasLogPayAccountAction with the
 * ride's account flag is emitted; any other state is returned with a null action. Nothing is
 * reduced until register has been called with the composite knot.
 */
package app.ride.state

import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder
import features.RideFeature
import ridemodel.RideAction
import ridemodel.RideState

internal class ShuttleFeature : RideFeature {

    override fun register(knot: CompositeKnot<RideState>) {
        knot.registerPrime(::registerPrime)
    }

    private fun registerPrime(s_: PrimeBuilder<RideState, ShuttleEvent.ShuttleClicked, RideAction>) {
        s_.changes(::registerChanges)
    }

    private fun registerChanges(changes: PrimeBuilder.ChangesBuilder<RideState, ShuttleEvent.ShuttleClicked, RideAction>) {
        changes.reduce(ShuttleEvent.ShuttleClicked::class) { state: RideState, event: ShuttleEvent.ShuttleClicked ->
            reduceShuttleClick(changes, state, event)
        }
    }

    /**
     * Example: a loaded ride whose isUserHasLogPayAccount is true yields the same state paired
     * with an action carrying true; a loading state yields only the state.
     */
    private fun reduceShuttleClick(
        changes: PrimeBuilder.ChangesBuilder<RideState, ShuttleEvent.ShuttleClicked, RideAction>,
        state: RideState,
        event: ShuttleEvent.ShuttleClicked,
    ): Effect<RideState, RideAction> = when (state) {
        is RideState.LoadedState -> changes.plus(
            state,
            RideAction(
                UserHasLogPayAccountAction(
                    state.ride.isUserHasLogPayAccount,
                ),
            ),
        )
        else -> Effect.WithAction(state, null)
    }

    sealed class ShuttleEvent {
        data object ShuttleClicked : ShuttleEvent()
    }
}
