/*
 * Converts a kotlinx LocalDateTime, read in the system default time zone, into a java.time
 * Instant, keeping both seconds and nanoseconds.
 */
package app.api

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import java.time.Instant

fun LocalDateTime.toInstant(): Instant {
    val instantWithTimezone = toInstant(TimeZone.currentSystemDefault())
    return Instant.ofEpochSecond(instantWithTimezone.epochSeconds, instantWithTimezone.nanosecondsOfSecond.toLong())
}
