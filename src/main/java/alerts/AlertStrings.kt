package alerts

import ridestatus.R

/** String ids of the ride alerts. */
object AlertStrings {
    val ride_not_available = R.string.ride_not_available
}
