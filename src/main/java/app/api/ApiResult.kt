/*
 * These helpers work on purchase call results. They format an API failure for logs, pick an
 * ErrorMessage from its first error, log at error or warning level, and fold an ActionResult into
 * per-case callbacks. foldResult keeps the Success/Failure shape and maps each side.
 * foldResultValue collapses both sides into a single value. Both first pass a success through
 * onSuccess, then send a failure to the callback for its PurchaseOutcome subtype.
 */
package app.api

import logging.Log
import logging.LogLevel
import message.ErrorMessage
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult

/**
 * Produces text such as "HTTP 422 (intercepted) with error codes=[...]". The code list is left out
 * when errors is empty, giving just "HTTP 422".
 */
private fun PurchaseOutcome.ApiFailure.describeError(): String =
    buildString {
        append("HTTP $code")
        if (this@describeError is PurchaseOutcome.ApiFailure.Intercepted) {
            append(" (intercepted)")
        }
        val errorCodes = errors.map { it.code }
        if (errorCodes.isNotEmpty()) {
            append(" with error codes=$errorCodes")
        }
    }

/**
 * Looks up only the first error's message through ErrorMessage.fromKey. It yields null when errors
 * is empty or that message is null.
 */
fun PurchaseOutcome.ApiFailure.parseFirstErrorCode(): ErrorMessage? =
    errors.firstOrNull()?.message?.let {
        ErrorMessage.fromKey(it)
    }

fun Any.logError(
    error: PurchaseOutcome.ApiFailure,
    messageBlock: () -> Any?
) {
    // The message is built before any level check, so messageBlock runs even when nothing gets
    // logged.
    val message = "${messageBlock()} | ${error.describeError()}"
    // Any Intercepted failure, and any failure with code 422, goes to the warning branch. Every
    // other ApiFailure is logged as an error.
    if (error !is PurchaseOutcome.ApiFailure.Intercepted && error.code != 422) {
        if (Log.isLoggable(LogLevel.ERROR)) {
            Log.error(this, message, null)
        }
    } else {
        // Intercepted and 422 responses are only logged as warnings
        if (Log.isLoggable(LogLevel.WARN)) {
            Log.warn(this, message, null)
        }
    }
}

/**
 * The success value is unwrapped twice (ActionResult, then PurchaseSuccess) before it reaches
 * onSuccess. A failure comes back as a Failure that wraps whatever the matching callback returned.
 */
inline fun ActionResult<PurchaseSuccess<Any?>, PurchaseOutcome>.foldResult(
    onSuccess: (Any?) -> Any?,
    onApiError: (PurchaseOutcome.ApiFailure.ApiError) -> Any?,
    onConnectivityError: (PurchaseOutcome.ConnectivityError) -> Any?,
    onGenericError: (PurchaseOutcome.UnexpectedError) -> Any?,
    onIntercepted: (PurchaseOutcome.ApiFailure.Intercepted) -> Any?
): ActionResult<Any?, Any?> {
    // First pass: only a success is mapped, and a failure goes through unchanged to the second
    // pass.
    val mapped = when (this) {
        is ActionResult.Failure -> this
        is ActionResult.Success -> ActionResult.Success(onSuccess(value.value))
    }
    return when (mapped) {
        is ActionResult.Failure -> ActionResult.Failure(
            when (val error = mapped.error) {
                is PurchaseOutcome.ApiFailure.ApiError -> onApiError(error)
                is PurchaseOutcome.ApiFailure.Intercepted -> onIntercepted(error)
                is PurchaseOutcome.ConnectivityError -> onConnectivityError(error)
                is PurchaseOutcome.UnexpectedError -> onGenericError(error)
            }
        )
        is ActionResult.Success -> mapped
    }
}

/**
 * Unlike foldResult, this returns the callback's result directly, with no ActionResult wrapper.
 * onIntercepted defaults to onApiError, so an intercepted failure is handled like any ApiFailure
 * unless a separate handler is given.
 */
fun ActionResult<PurchaseSuccess<Any?>, PurchaseOutcome>.foldResultValue(
    onSuccess: (Any?) -> Any?,
    onApiError: (PurchaseOutcome.ApiFailure) -> Any?,
    onConnectivityError: (PurchaseOutcome.ConnectivityError) -> Any?,
    onGenericError: (PurchaseOutcome.UnexpectedError) -> Any?,
    onIntercepted: (PurchaseOutcome.ApiFailure.Intercepted) -> Any? = onApiError
): Any? {
    val mapped = when (this) {
        is ActionResult.Failure -> this
        is ActionResult.Success -> ActionResult.Success(onSuccess(value.value))
    }
    // The when over the error covers ApiError, Intercepted, ConnectivityError and UnexpectedError,
    // and each gets its own callback.
    return when (mapped) {
        is ActionResult.Failure -> when (val error = mapped.error) {
            is PurchaseOutcome.ApiFailure.ApiError -> onApiError(error)
            is PurchaseOutcome.ApiFailure.Intercepted -> onIntercepted(error)
            is PurchaseOutcome.ConnectivityError -> onConnectivityError(error)
            is PurchaseOutcome.UnexpectedError -> onGenericError(error)
        }
        is ActionResult.Success -> mapped.value
    }
}
