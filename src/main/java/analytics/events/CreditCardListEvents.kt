package analytics.events

import analytics.AnalyticsEvent

/** The credit card list was shown. */
data object ListEvents : AnalyticsEvent

/** Adding a credit card was asked for. */
data object CreditCardEvents : AnalyticsEvent

/** The credit card list was left with back. */
data object DismissEvents : AnalyticsEvent
