/*
 * Outcome of a purchase: a success with an untyped response value, a connectivity error, or an
 * unknown error with an optional message and raw messages.
 */
package app.payment

import message.ErrorMessage

sealed class PurchaseResult {
    data class Success(val value: Any?) : PurchaseResult()
    data object ConnectivityError : PurchaseResult()
    data class UnknownError(val errorCode: ErrorMessage?, val errorMessages: List<String?>) : PurchaseResult() {
        val message: ErrorMessage? get() = errorCode
    }
}
