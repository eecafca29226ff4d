package app.ride.state

import com.dormeria.lib.api.v1.models.ApiLocation
import domain.Geolocation
import ridemodel.MapAction
import ridemodel.RideSignal
import java.time.Instant

/** Asks the knot to show the ride's station on the map. */
data object ShowStationRequested

/** Focuses the map on a station of the offered solution, at the hop endpoint [address]. */
data class StationFocus(
    val targetLocation: Geolocation,
    val address: ApiLocation,
    val label: Int,
    val shouldZoom: Boolean,
) : MapAction

/**
 * The vehicle is due once its estimated arrival, or else the endpoint's first time, has come.
 * Without either it is not due.
 */
internal fun isArrivalDue(arrivalEstimation: Instant?, now: Instant, address: ApiLocation): Boolean {
    val arrival = arrivalEstimation ?: address.times.firstOrNull() ?: return false
    return !arrival.isAfter(now)
}

/** Tells the screen, after a shuttle click, whether the user has a LogPay account. */
data class UserHasLogPayAccountAction(val hasAccount: Boolean) : RideSignal

/** A signal about the user's account with the id [accountId]. */
data class AccountAction(private val accountId: String) : RideSignal {
    fun accountId(): String = accountId
}

data object VoucherDismissed

data class VoucherSelected(val code: String)

data object VoucherIssued

data object VoucherCancelled

/** Fetches the voucher with [code]; its status comes back as a change. */
data class FetchVoucher(val code: String)
