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
        private const val ONBOARDING_SEEN = "onboarding_seen"

        private fun preferences() = AppComponentHolder.get().context().getSharedPreferences("autonomous_rides", Context.MODE_PRIVATE)

        /** The onboarding counts as seen once the flag is stored in the app's preferences. */
        fun create(): AutonomousRides = object : AutonomousRides {
            private val preferences = preferences()

            override fun isAutonomousOnboardingSeenAction() =
                IsAutonomousOnboardingSeenAction { preferences.getBoolean(ONBOARDING_SEEN, false) }

            override fun unlockDoorDelegate(): UnlockDoorDelegate = object : UnlockDoorDelegate {}
        }

        /** Stores that the user has seen the onboarding, which then shows no more. */
        fun onboardingSeen() = preferences().edit().putBoolean(ONBOARDING_SEEN, true).apply()
    }
}
