/*
 * Completes once the ride knot emits a loaded state for an ongoing autonomous ride whose ride
 * requires onboarding and for which the injected action reports onboarding as not yet seen. The
 * checks run in this order, so the seen action is only invoked for states that pass the first two.
 */
package app.ride.state

import de.halfbit.knot3.CompositeKnot
import io.reactivex.rxjava3.core.Completable
import onboarding.IsAutonomousOnboardingSeenAction
import ridemodel.RideState
import ridemodel.RideStatus
import rxutil.mapNotNull

class AutonomousOnboardingEffect(
    isAutonomousOnboardingSeenAction: IsAutonomousOnboardingSeenAction,
    knot: CompositeKnot<RideState>
) : SideEffect {

    /**
     * If the state stream completes before any state matches, firstOrError signals an error
     * instead of completing.
     */
    override val completable: Completable = knot.state
        .mapNotNull { it as? RideState.LoadedState }
        .filter { it.hasPendingOnboarding() }
        .filter { it.isAutonomousRequest() }
        .filter { it.isOnboardingUnseen(isAutonomousOnboardingSeenAction) }
        .distinctUntilChanged()
        .firstOrError()
        .ignoreElement()

    private fun RideState.LoadedState.hasPendingOnboarding() = ride.autonomous?.onboardingRequired ?: false
    private fun RideState.LoadedState.isAutonomousRequest() = status is RideStatus.Ongoing.Autonomous
    private fun RideState.LoadedState.isOnboardingUnseen(x: IsAutonomousOnboardingSeenAction): Boolean = !x.invoke()
}
