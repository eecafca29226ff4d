package app.ride.state

import Lh.o_2
import Qh.e_2
import app.ride.model.RideState

/**
 * A loading state gives false, so true needs a loaded state with following switched off.
 */
val o_2<RideState>.distinctNotFollowing: o_2<Boolean>
    get() = U {
        when (it) {
            is RideState.LoadingState -> false
            is RideState.LoadedState -> !it.isFollowing
        }
    }.u()

fun e_2<FollowMeFeature.FollowMeAction>.unfollowMe() = accept(FollowMeFeature.FollowMeAction.UnfollowMe)
fun e_2<FollowMeFeature.FollowMeAction>.followMe() = accept(FollowMeFeature.FollowMeAction.FollowMe)
