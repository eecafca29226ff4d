package analytics

import logging.Log
import logging.LogLevel

/** An event that the app records for analytics. */
interface AnalyticsEvent

/** Records analytics events. No analytics service is reachable, so each event goes to the log. */
object AnalyticsManager {

    fun track(event: AnalyticsEvent) {
        if (Log.isLoggable(LogLevel.INFO)) {
            Log.info("Analytics", "Event: $event")
        }
    }
}

typealias AnalyticsTracker = AnalyticsManager
