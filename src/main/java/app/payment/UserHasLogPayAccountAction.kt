package app.payment

import api.IokiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import result.ActionResult
import result.failure
import result.success
import results.VoucherResult

/**
 * Asks the backend whether the user already has a LogPay account; it answers 404 when not.
 */
class UserHasLogPayAccountAction(private val iokiService: IokiService) {

    private var pending: Deferred<ActionResult<Boolean, Unit>>? = null

    /** Checks again in [scope]; the next [execute] answers with this check. */
    fun checkAgain(scope: CoroutineScope) {
        pending = scope.async { check() }
    }

    suspend fun execute(): ActionResult<Boolean, Unit> =
        pending?.also { pending = null }?.takeUnless { it.isCancelled }?.await() ?: check()

    private suspend fun check(): ActionResult<Boolean, Unit> =
        when (val result = iokiService.fetchLogPayAccount()) {
            is VoucherResult.Success -> success(true)
            is VoucherResult.Failure.HttpFailure -> if (result.code == 404) success(false) else failure(Unit)
            is VoucherResult.Failure -> failure(Unit)
        }
}
