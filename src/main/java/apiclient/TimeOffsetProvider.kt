package apiclient

import java.time.Duration

/** Keeps how far the server's clock is ahead of the device's, as the backend client measures it. */
interface TimeOffsetProvider {

    /** Takes a new measurement: the server's time minus the device's. */
    fun update(offset: Duration)
}
