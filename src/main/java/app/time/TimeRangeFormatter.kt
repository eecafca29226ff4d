package app.time

import java.time.Instant

/**
 * Formats a range of times as its first and last time.
 */
class TimeRangeFormatter(private val dateFormatter: DateFormatter) {

    fun format(range: ClosedRange<Instant>, now: Instant): CharSequence =
        "${dateFormatter.format(range.start, now, DateFormatter.Style.TIME)} – " +
            dateFormatter.format(range.endInclusive, now, DateFormatter.Style.TIME)
}
