/*
 * Wires one shared clock into the formatters: the date formatter and the range formatter built on
 * it read the same system time provider.
 */
package app.time

/** The clock and the time formatting the app's screens share. */
interface Time {
    fun timeProvider(): TimeProvider

    fun dateFormatter(): DateFormatter

    fun timeRangeFormatter(): TimeRangeFormatter

    companion object {
        fun create(): Time = object : Time {
            private val timeProvider = SystemTimeProvider()
            // Passing timeProvider keeps formatting in the zone that timeProvider() reports.
            private val dateFormatter = DateFormatter(timeProvider)
            private val timeRangeFormatter = TimeRangeFormatter(dateFormatter)

            override fun timeProvider(): TimeProvider = timeProvider

            override fun dateFormatter(): DateFormatter = dateFormatter

            override fun timeRangeFormatter(): TimeRangeFormatter = timeRangeFormatter
        }
    }
}
