package app.ride.state

import android.content.res.Resources
import app.address.AddressFormatter
import com.dormeria.lib.api.v1.models.ApiLocation
import domain.TimeEstimate
import ridemodel.RideDelay
import ridemodel.RideStatus
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * What the status headline of a loaded ride is worked out from. [pickupTime] is the pickup time the
 * ride was offered with, which the pickup estimate is measured against.
 */
internal class RideDisplayInput(
    val rideStatus: RideStatus,
    val now: Instant,
    val pickupTimes: TimeEstimate,
    val pickupTime: Instant?,
    val dropoffTimes: TimeEstimate,
    val dropoffTime: Instant?,
    val location: ApiLocation?,
    val addressFormatter: AddressFormatter,
    val resources: Resources,
    val timezone: ZoneId = ZoneId.systemDefault(),
) {
    /** Delayed by the whole minutes that the latest pickup estimate lies after the offered time. */
    val rideMeta: RideDelay
        get() {
            val estimate = when (pickupTimes) {
                is TimeEstimate.Exact -> pickupTimes.time
                is TimeEstimate.Window -> pickupTimes.latest
                TimeEstimate.Immediate -> null
            }
            if (pickupTime == null || estimate == null) return RideDelay.OnTime
            val minutes = Duration.between(pickupTime, estimate).toMinutes().toInt()
            return if (minutes > 0) RideDelay.Delayed(minutes) else RideDelay.OnTime
        }
}

internal object RideTimeLabels {

    /** Minutes from [now] until [time], both taken to the minute in [timezone]; never below 0. */
    fun minutesUntil(time: Instant, now: Instant, timezone: ZoneId): Int =
        Duration.between(
            now.atZone(timezone).truncatedTo(ChronoUnit.MINUTES),
            time.atZone(timezone).truncatedTo(ChronoUnit.MINUTES),
        ).toMinutes().toInt().coerceAtLeast(0)

    fun formatRange(minimum: Int, maximum: Int): String = "$minimum–$maximum"
}
