package domain

import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiStation
import java.time.Instant

/**
 * A station's position on the map, and when the ride's vehicle is due there, if known.
 */
data class Geolocation(val lat: Double, val lng: Double, val arrivalEstimation: Instant? = null)

fun toGeolocation(station: ApiStation, arrivalEstimation: Instant? = null): Geolocation =
    Geolocation(station.lat, station.lng, arrivalEstimation)

/**
 * When a ride passes a location: at one time, within a window, or right away when no time is set.
 */
sealed class TimeEstimate {
    data class Exact(val time: Instant) : TimeEstimate()
    data class Window(val earliest: Instant, val latest: Instant) : TimeEstimate()
    data object Immediate : TimeEstimate()
}

/** A missing location, like one without times, is passed right away. */
fun ApiLocation?.toTimeEstimate(): TimeEstimate {
    val times = this?.times.orEmpty()
    return when (times.size) {
        0 -> TimeEstimate.Immediate
        1 -> TimeEstimate.Exact(times.single())
        else -> TimeEstimate.Window(times.min(), times.max())
    }
}

/** The earliest time of the estimate; Immediate has none. */
fun TimeEstimate.toInstant(): Instant? = when (this) {
    is TimeEstimate.Exact -> time
    is TimeEstimate.Window -> earliest
    TimeEstimate.Immediate -> null
}
