package app.autonomous

import android.content.Context
import app.AppComponentHolder
import app.ride.state.UnlockDoorDelegate
import onboarding.IsAutonomousOnboardingSeenAction

/** Rides in vehicles without a driver. */
interface AutonomousRides {
    fun isAutonomousOnboardingSeenAction(): IsAutonomousOnboardingSeenAction

    fun unlockDoorDelegate(): UnlockDoorDelegate

    companion object {
        /** The onboarding counts as seen once the flag is stored in the app's preferences. */
        fun create(): AutonomousRides = object : AutonomousRides {
            private val preferences = AppComponentHolder.get().context().getSharedPreferences("autonomous_rides", Context.MODE_PRIVATE)

            override fun isAutonomousOnboardingSeenAction() =
                IsAutonomousOnboardingSeenAction { preferences.getBoolean("onboarding_seen", false) }

            override fun unlockDoorDelegate(): UnlockDoorDelegate = object : UnlockDoorDelegate {}
        }
    }
}
