package tracking

import analytics.AnalyticsEvent

/** A screen was shown. */
sealed class AnalyticsScreen : AnalyticsEvent {
    data object BuyCredits : AnalyticsScreen()
}

/** A control was clicked. */
sealed class AnalyticsClickEvent : AnalyticsEvent {
    data object GoBack : AnalyticsClickEvent()
}
