package clock

import apiclient.TimeOffsetProvider
import app.time.TimeProvider
import java.time.Duration
import java.time.Instant
import java.time.ZoneId

/** The backend's clock: the device's time moved by the offset that the backend client last measured. */
object ServerClock : TimeOffsetProvider, TimeProvider {

    @Volatile
    private var offset: Duration = Duration.ZERO

    override fun update(offset: Duration) {
        this.offset = offset
    }

    override fun now(): Instant = Instant.now().plus(offset)

    override fun timeZone(): ZoneId = ZoneId.systemDefault()
}
