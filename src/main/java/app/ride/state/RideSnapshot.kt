package app.ride.state

import com.dormeria.lib.api.v1.models.ApiRideResponse
import java.time.Instant

/**
 * Snapshot of the ApiRideResponse at [now] instance.
 */
class RideSnapshot(
    val ride: ApiRideResponse,
    val now: Instant,
)
