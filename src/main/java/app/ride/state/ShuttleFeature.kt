package app.ride.state

import ah.b_2
import ah.i_2
import ah.s_2
import features.RideFeature
import ridemodel.RideAction
import ridemodel.RideState

internal class ShuttleFeature : RideFeature {

    override fun register(knot: b_2) {
        knot.j(::registerPrime)
    }

    private fun registerPrime(s_: s_2) {
        s_.b(::registerChanges)
    }

    private fun registerChanges(changes: s_2.a_2) {
        changes.c(ShuttleEvent.ShuttleClicked::class) { state: RideState, event: ShuttleEvent.ShuttleClicked ->
            reduceShuttleClick(changes, state, event)
        }
    }

    /**
     * Only a loaded state has ride data to build the action from. Any other state is passed on as
     * it is.
     */
    private fun reduceShuttleClick(
        changes: s_2.a_2,
        state: RideState,
        event: ShuttleEvent.ShuttleClicked,
    ): i_2 = when (state) {
        is RideState.LoadedState -> changes.b(
            state,
            RideAction(
                UserHasLogPayAccountAction(
                    state.ride.isUserHasLogPayAccount,
                ),
            ),
        )
        else -> i_2.a_2(state, null)
    }

    /**
     * A single-object sealed class, so a when over events is exhaustive.
     */
    sealed class ShuttleEvent {
        data object ShuttleClicked : ShuttleEvent()
    }
}
