/*
 * Adds Rx helpers for follow mode: a stream that is true while a loaded ride is not being
 * followed, with loading treated as false and repeats suppressed, and Consumer shortcuts that send
 * FollowMe or UnfollowMe.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import ridemodel.RideState

val Observable<RideState>.distinctNotFollowing: Observable<Boolean>
    get() = map {
        when (it) {
            is RideState.LoadingState -> false
            is RideState.LoadedState -> !it.isFollowing
        }
    }.distinctUntilChanged()

fun Consumer<in FollowMeFeature.FollowMeAction>.unfollowMe() = accept(FollowMeFeature.FollowMeAction.UnfollowMe)
fun Consumer<in FollowMeFeature.FollowMeAction>.followMe() = accept(FollowMeFeature.FollowMeAction.FollowMe)
