package onboarding

/** Whether the user has seen the onboarding for rides in vehicles without a driver. */
fun interface IsAutonomousOnboardingSeenAction {
    operator fun invoke(): Boolean
}
