/*
 * Converts purchase responses of two result types into the shared PurchaseResult by folding each
 * with four handlers. The value becomes Success, and an error response becomes UnknownError
 * carrying its code and messages. A connectivity failure becomes ConnectivityError, and the last
 * handler gives UnknownError with no code and no messages. Each failure handler logs before
 * returning. The two handlers that log a throwable check the level first and use the receiver as
 * the log source.
 */
package app.payment

import result.ActionResult
import app.api.foldResultValue
import app.api.logError
import app.api.parseFirstErrorCode
import logging.Log
import logging.LogLevel
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import results.VoucherResult
import api.foldVoucherResult
import api.logApiFailure as logVoucherError
import api.errorMessageOf

/** Maps the response of a purchase request to a [PurchaseResult], logging any failure. */
fun ActionResult<PurchaseSuccess<Any?>, PurchaseOutcome>.toPurchaseResult(): PurchaseResult = foldResultValue(
    { PurchaseResult.Success(it) },
    {
        logError(it) { "Failed to perform purchase" }
        // errorCode holds only the first code parsed from the response, while errorMessages keeps
        // the message of every error in order.
        PurchaseResult.UnknownError(
            errorCode = it.parseFirstErrorCode(),
            errorMessages = it.errors.map { it.message }
        )
    },
    {
        if (Log.isLoggable(LogLevel.WARN)) {
            Log.warn(this, "Failed to perform purchase. Connectivity error", it.throwable)
        }
        PurchaseResult.ConnectivityError
    },
    {
        if (Log.isLoggable(LogLevel.ERROR)) {
            Log.error(this, "Failed to perform purchase", it.throwable)
        }
        PurchaseResult.UnknownError(errorCode = null, errorMessages = emptyList())
    }
) as PurchaseResult

/** Maps a [VoucherResult] to a [PurchaseResult], logging any failure. */
fun VoucherResult<*>.toRidePurchaseResult(): PurchaseResult = foldVoucherResult(
    { PurchaseResult.Success(it) },
    {
        logVoucherError(it) { "Failed to perform purchase" }
        // Here the code comes from errorMessageOf, and the messages are the localised text of each
        // API error.
        PurchaseResult.UnknownError(
            errorCode = errorMessageOf(it),
            errorMessages = it.apiErrors.map { it.localisedMessage }
        )
    },
    {
        if (Log.isLoggable(LogLevel.WARN)) {
            Log.warn(this, "Failed to perform purchase. Connectivity error", it.throwable)
        }
        PurchaseResult.ConnectivityError
    },
    {
        if (Log.isLoggable(LogLevel.ERROR)) {
            Log.error(this, "Failed to perform purchase", it.throwable)
        }
        PurchaseResult.UnknownError(errorCode = null, errorMessages = emptyList())
    }
)
