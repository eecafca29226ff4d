/*
 * Fetches the personal discounts that can be bought and maps the service's result onto a small
 * error set. A connectivity failure becomes NoConnection, any other failure becomes ServerError,
 * and cancellation becomes Cancelled.
 */
package discounts

import api.IokiService
import discountapi.WelsaVikDto
import kotlinx.coroutines.CancellationException
import result.ActionResult
import result.failure
import result.success
import results.VoucherResult

/** Loads the personal discounts that the user can buy. */
class GetAvailablePersonalDiscountsAction(private val iokiService: IokiService) {

    enum class GetDiscountsError { NoConnection, ServerError, Cancelled }

    suspend operator fun invoke(): ActionResult<List<WelsaVikDto>, GetDiscountsError> =
        try {
            // ConnectivityError is checked before the general Failure branch because when takes
            // the first match, and it is a Failure too.
            when (val result = iokiService.getWelsaVikTypes()) {
                is VoucherResult.Success -> success(result.value)
                is VoucherResult.Failure.ConnectivityError -> failure(GetDiscountsError.NoConnection)
                is VoucherResult.Failure -> failure(GetDiscountsError.ServerError)
            }
        } catch (e: CancellationException) {
            // Cancellation is caught and returned as a failure, so the caller gets Cancelled
            // instead of an exception.
            failure(GetDiscountsError.Cancelled)
        }
}
