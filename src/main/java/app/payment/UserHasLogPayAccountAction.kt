package app.payment

import api.IokiService
import result.ActionResult
import result.failure
import result.success
import results.VoucherResult

/**
 * Asks the backend whether the user already has a LogPay account; it answers 404 when not.
 */
class UserHasLogPayAccountAction(private val iokiService: IokiService) {

    suspend fun execute(): ActionResult<Boolean, Unit> =
        when (val result = iokiService.fetchLogPayAccount()) {
            is VoucherResult.Success -> success(true)
            is VoucherResult.Failure.HttpFailure -> if (result.code == 404) success(false) else failure(Unit)
            is VoucherResult.Failure -> failure(Unit)
        }
}
