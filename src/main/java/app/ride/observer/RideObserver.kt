package app.ride.observer

import api.IokiService
import com.dormeria.lib.api.v1.models.ApiRideResponse
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxMaybe
import results.VoucherResult
import java.util.concurrent.TimeUnit

/**
 * Follows a ride by asking the backend for it every [intervalSeconds] seconds. A failed call skips
 * that update; the next one tries again.
 */
class RideObserver(private val iokiService: IokiService, private val intervalSeconds: Long = 10) {

    fun observe(rideId: String): Observable<ApiRideResponse> =
        Observable.interval(0, intervalSeconds, TimeUnit.SECONDS)
            .concatMapMaybe { rxMaybe { (iokiService.getRide(rideId) as? VoucherResult.Success)?.value } }
}
