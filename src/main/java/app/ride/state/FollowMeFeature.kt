package app.ride.state

import ah.b_2
import ah.i_2
import ah.s_2
import app.feature.Feature
import app.ride.model.RideState

class FollowMeFeature : Feature {
    override fun install(knot: b_2) {
        knot.j(::registerFollowHandlers)
    }

    private fun registerFollowHandlers(prime: s_2) {
        prime.b(::registerFollowChangeHandlers)
    }

    /**
     * Following changes only on a loaded state. A repeated follow or unfollow emits the same state
     * unchanged.
     */
    private fun registerFollowChangeHandlers(changes: s_2.a_2) {
        changes
            .c(FollowMeAction.FollowMe::class) { state, action ->
                if (state is RideState.LoadedState) {
                    if (!state.isFollowing) {
                        changes.a(
                            state.copy(
                                isFollowing = true,
                            ),
                        )
                    } else {
                        changes.a(state)
                    }
                } else {
                    // ride not loaded yet, state stays as it is
                    i_2.a_2(state, null)
                }
            }
        changes
            .c(FollowMeAction.UnfollowMe::class) { state, action ->
                if (state is RideState.LoadedState) {
                    if (state.isFollowing) {
                        changes.a(
                            state.copy(
                                isFollowing = false,
                            ),
                        )
                    } else {
                        changes.a(state)
                    }
                } else {
                    // ride not loaded yet, state stays as it is
                    i_2.a_2(state, null)
                }
            }
    }

    /**
     * Neither action carries data, so each is a single object.
     */
    sealed class FollowMeAction {
        data object FollowMe : FollowMeAction()
        data object UnfollowMe : FollowMeAction()
    }
}
