/*
 * Installs reducers on a composite knot that set or clear the isFollowing flag of a loaded ride
 * state. install registers a prime, the prime wires the change handlers, and each reducer copies
 * the state only when the flag actually differs. While the ride is still loading, both actions
 * leave the state as it is and trigger no follow-up action.
 */
package app.ride.state

import app.feature.Feature
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder
import ridemodel.RideState

class FollowMeFeature : Feature {
    override fun install(knot: CompositeKnot<RideState>) {
        knot.registerPrime(::registerFollowHandlers)
    }

    private fun registerFollowHandlers(prime: PrimeBuilder<RideState, FollowMeAction, Any>) {
        prime.changes(::registerFollowChangeHandlers)
    }

    private fun registerFollowChangeHandlers(changes: PrimeBuilder.ChangesBuilder<RideState, FollowMeAction, Any>) {
        changes
            .reduce(FollowMeAction.FollowMe::class) { state, action ->
                if (state is RideState.LoadedState) {
                    if (!state.isFollowing) {
                        // copy keeps every other field, so FollowMe on a state with isFollowing
                        // false returns the same ride with isFollowing true.
                        changes.only(
                            state.copy(
                                isFollowing = true,
                            ),
                        )
                    } else {
                        // Already following, so the same instance is returned and a repeated
                        // FollowMe changes nothing.
                        changes.only(state)
                    }
                } else {
                    // ride not loaded yet, state stays as it is
                    Effect.WithAction(state, null)
                }
            }
        changes
            .reduce(FollowMeAction.UnfollowMe::class) { state, action ->
                if (state is RideState.LoadedState) {
                    if (state.isFollowing) {
                        // Mirrors the FollowMe branch: only a followed ride is copied, with
                        // isFollowing set to false.
                        changes.only(
                            state.copy(
                                isFollowing = false,
                            ),
                        )
                    } else {
                        changes.only(state)
                    }
                } else {
                    // ride not loaded yet, state stays as it is
                    Effect.WithAction(state, null)
                }
            }
    }

    /**
     * These are the only two actions the reducers above handle.
     */
    sealed class FollowMeAction {
        data object FollowMe : FollowMeAction()
        data object UnfollowMe : FollowMeAction()
    }
}
