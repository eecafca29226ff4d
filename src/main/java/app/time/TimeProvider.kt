package app.time

import java.time.Instant
import java.time.ZoneId

/**
 * The current time and the time zone that times are shown in.
 */
interface TimeProvider {

    fun now(): Instant

    fun timeZone(): ZoneId
}

/**
 * The device clock and time zone.
 */
class SystemTimeProvider : TimeProvider {

    override fun now(): Instant = Instant.now()

    override fun timeZone(): ZoneId = ZoneId.systemDefault()
}
