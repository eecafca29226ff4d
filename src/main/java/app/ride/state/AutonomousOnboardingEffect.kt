package app.ride.state

import Lh.b_2
import onboarding.IsAutonomousOnboardingSeenAction
import ridemodel.RideState
import ridemodel.RideStatus
import rxutil.mapNotNull

class AutonomousOnboardingEffect(
    isAutonomousOnboardingSeenAction: IsAutonomousOnboardingSeenAction,
    knot: ah.b_2
) : SideEffect {

    override val completable: b_2 = knot.state
        .mapNotNull { it as? RideState.LoadedState }
        .G { it.hasPendingOnboarding() }
        .G { it.isAutonomousRequest() }
        .G { it.isOnboardingUnseen(isAutonomousOnboardingSeenAction) }
        .u()
        .H()
        .r()

    /**
     * A ride without an autonomous section counts as needing no onboarding.
     */
    private fun RideState.LoadedState.hasPendingOnboarding() = ride.autonomous?.onboardingRequired ?: false
    private fun RideState.LoadedState.isAutonomousRequest() = status is RideStatus.Ongoing.Autonomous
    /**
     * Calls the action every time it runs; nothing here stores the answer.
     */
    private fun RideState.LoadedState.isOnboardingUnseen(x: IsAutonomousOnboardingSeenAction): Boolean = !x.invoke()
}
