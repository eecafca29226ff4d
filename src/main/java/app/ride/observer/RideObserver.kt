package app.ride.observer

import api.IokiService
import api.errorMessageOf
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.jakewharton.rxrelay3.PublishRelay
import common.R
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxSingle
import message.ErrorMessage
import results.VoucherResult
import java.util.concurrent.TimeUnit

/**
 * Follows a ride by asking the backend for it every [intervalSeconds] seconds. A failed call skips
 * that update, and its message goes to [failures]; the next one tries again, unless the backend does
 * not know the ride.
 */
class RideObserver(private val iokiService: IokiService, private val intervalSeconds: Long = 10) {

    private val failedCalls = PublishRelay.create<ErrorMessage>()

    /** The message of each call that failed, such as for a ride that the backend does not know. */
    val failures: Observable<ErrorMessage> = failedCalls

    fun observe(rideId: String): Observable<ApiRideResponse> =
        Observable.interval(0, intervalSeconds, TimeUnit.SECONDS)
            .concatMapSingle { rxSingle { iokiService.getRide(rideId) } }
            .takeUntil { it is VoucherResult.Failure.HttpFailure && it.code == 404 }
            .concatMapMaybe { result ->
                when (result) {
                    is VoucherResult.Success -> Maybe.just(result.value)
                    is VoucherResult.Failure -> Maybe.empty<ApiRideResponse>().also { failedCalls.accept(result.toMessage()) }
                }
            }

    private fun VoucherResult.Failure.toMessage(): ErrorMessage = when (this) {
        is VoucherResult.Failure.HttpFailure -> errorMessageOf(this) ?: ErrorMessage.fromRes(R.string.generic_error)
        is VoucherResult.Failure.ConnectivityError -> ErrorMessage.fromRes(R.string.no_connection)
        else -> ErrorMessage.fromRes(R.string.generic_error)
    }
}
