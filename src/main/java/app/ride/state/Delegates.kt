package app.ride.state

import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.core.Completable

/** Sharing the ride; the view model forwards its members. */
interface ShareRideDelegate

/** The ride's vehicle; the view model forwards its members. */
interface VehicleDelegate

/** Tipping the driver; the view model forwards its members. */
interface TippingDelegate {
    /** Shows the tipping for the ride [rideId] over [screen]. */
    fun showTipping(screen: Fragment, rideId: String)
}

/** Unlocking the vehicle's door; the view model forwards its members. */
interface UnlockDoorDelegate

/** Completes when the onboarding for rides without a driver is to be shown. */
interface AutonomousOnboardingDelegate {
    val showAutonomousOnboarding: Completable
}

/** An effect of the ride state that runs while [completable] is subscribed. */
interface SideEffect {
    val completable: Completable
}

interface RideStateActions {
    fun dismissOverlay()

    fun completion(): Completable
}
