package api

import app.status.HttpResponses
import com.dormeria.lib.api.v1.models.ApiError
import logging.Log
import logging.LogLevel
import message.ErrorMessage
import results.VoucherResult

/**
 * Gives the handler's value for each kind of result. A connectivity error goes to
 * [onPaymentMethodFailure], any other failure without a response to [onClientTokenFailure].
 */
inline fun <T, R> VoucherResult<T>.foldVoucherResult(
    onSuccess: (T) -> R,
    onApiFailure: (VoucherResult.Failure.HttpFailure) -> R,
    onPaymentMethodFailure: (VoucherResult.Failure.ConnectivityError) -> R,
    onClientTokenFailure: (VoucherResult.Failure.UnknownError) -> R
): R = when (this) {
    is VoucherResult.Success -> onSuccess(value)
    is VoucherResult.Failure.HttpFailure -> onApiFailure(this)
    is VoucherResult.Failure.ConnectivityError -> onPaymentMethodFailure(this)
    is VoucherResult.Failure.UnknownError -> onClientTokenFailure(this)
}

/** The first error of the response, if it has any. */
fun VoucherResult.Failure.HttpFailure.parseApiError(): ApiError? = apiErrors.firstOrNull()

/** The message of the response's first error, as a message key. */
fun errorMessageOf(failure: VoucherResult.Failure.HttpFailure): ErrorMessage? =
    failure.parseApiError()?.message?.let { ErrorMessage.fromKey(it) }

/**
 * Logs "<message> | HTTP <code> with error codes=[…]": at ERROR, or at WARN for a 422 response.
 */
fun Any.logApiFailure(failure: VoucherResult.Failure.HttpFailure, messageBlock: () -> Any?) {
    val errorCodes = failure.apiErrors.map { it.code }
    val message = buildString {
        append("${messageBlock()} | HTTP ${failure.code}")
        if (errorCodes.isNotEmpty()) {
            append(" with error codes=$errorCodes")
        }
    }
    if (!HttpResponses.isUnprocessable(failure)) {
        if (Log.isLoggable(LogLevel.ERROR)) {
            Log.error(this, message, null)
        }
    } else if (Log.isLoggable(LogLevel.WARN)) {
        Log.warn(this, message, null)
    }
}
