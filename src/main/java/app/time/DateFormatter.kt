/*
 * Turns instants into localized text in the time provider's zone, using the device's default
 * locale as it stands at each call. The now-aware format chooses the layout by comparing calendar
 * days, and the zone-aware overload does the formatting for each style.
 */
package app.time

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Formats instants for display in the device's language, in the time provider's time zone.
 */
class DateFormatter(private val timeProvider: TimeProvider = SystemTimeProvider()) {

    enum class Style {
        TIME,
        DATE_SHORT,
        DATE_MEDIUM,
    }

    /**
     * Formats [instant] against [now]: a TIME on another day than [now] also shows its date.
     */
    fun format(instant: Instant, now: Instant, style: Style): CharSequence {
        val zoneId = timeProvider.timeZone()
        // Compares local dates in the provider's zone, so 23:50 and 00:10 the next day count as
        // different days although they are twenty minutes apart.
        val otherDay = instant.atZone(zoneId).toLocalDate() != now.atZone(zoneId).toLocalDate()
        // Only TIME widens to a date and time; the date styles already show the day.
        return if (style == Style.TIME && otherDay) {
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(Locale.getDefault())
                .format(instant.atZone(zoneId))
        } else {
            format(instant, zoneId, style)
        }
    }

    /**
     * Lets the formatter be called like a function.
     */
    operator fun invoke(instant: Instant, now: Instant, style: Style): CharSequence = format(instant, now, style)

    fun format(instant: Instant, zoneId: ZoneId, style: Style): CharSequence {
        val formatter = when (style) {
            Style.TIME -> DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            Style.DATE_SHORT -> DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
            Style.DATE_MEDIUM -> DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        }
        return formatter.withLocale(Locale.getDefault()).format(instant.atZone(zoneId))
    }
}
